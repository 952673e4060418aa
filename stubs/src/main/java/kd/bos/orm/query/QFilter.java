// Host platform stand-in: one filter condition on a property.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    boolean test(DynamicObject row) {
        Object v = row.get(property);
        if (cp.equals("in") && value instanceof Collection) {
            return ((Collection<?>) value).stream().anyMatch(x -> compare(v, x) == 0);
        }
        if (cp.equals("=") || cp.equals("in")) {
            return compare(v, value) == 0;
        }
        if (v == null || value == null) {
            return false;
        }
        int c = compare(v, value);
        return cp.equals(">") ? c > 0 : cp.equals(">=") ? c >= 0 : cp.equals("<") ? c < 0 : c <= 0;
    }

    /** Numerically when either is a number or date and both convert, else as strings; null first. */
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number || b instanceof Number || a instanceof Date || b instanceof Date) {
            BigDecimal x = number(a);
            BigDecimal y = number(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static BigDecimal number(Object o) {
        if (o instanceof Date) {
            return BigDecimal.valueOf(((Date) o).getTime());
        }
        try {
            return new BigDecimal(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
