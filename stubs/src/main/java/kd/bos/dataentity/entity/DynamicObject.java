// Host platform stand-in: one data row, an entity name and its properties.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {
    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() { return entityName; }

    // for fastjson: Host prints a row's properties
    public Map<String, Object> getProperties() { return values; }

    public Object get(String name) {
        return values.get(name);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String name) {
        Object v = values.get(name);
        return v == null ? null : String.valueOf(v);
    }

    public long getLong(String name) {
        Object v = values.get(name);
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        return v instanceof String && !((String) v).isBlank() ? new BigDecimal(((String) v).trim()).longValue() : 0L;
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object v = values.get(name);
        return Boolean.TRUE.equals(v) || "true".equals(v) || "1".equals(v);
    }

    public Date getDate(String name) {
        Object v = values.get(name);
        return v instanceof Number ? new Date(((Number) v).longValue()) : (Date) v;
    }

    public Object getPkValue() {
        return getLong("id");
    }

    public DynamicObject copy() {
        DynamicObject c = new DynamicObject(entityName);
        c.values.putAll(values);
        return c;
    }
}
