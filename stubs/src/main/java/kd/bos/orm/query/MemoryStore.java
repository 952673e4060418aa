// Host platform stand-in: the in-memory database behind the ORM helpers.
package kd.bos.orm.query;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;

public class MemoryStore {
    private static final Map<String, Map<Long, DynamicObject>> TABLES = new HashMap<>();

    private static Map<Long, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    private static boolean matches(DynamicObject row, QFilter[] filters) {
        return filters == null || Arrays.stream(filters).allMatch(f -> f == null || f.test(row));
    }

    /** orderBy: "f1 desc, f2" */
    public static synchronized List<DynamicObject> select(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = table(entity).values().stream().filter(row -> matches(row, filters))
                .map(DynamicObject::copy).collect(Collectors.toList());
        if (orderBy != null && !orderBy.isBlank()) {
            Comparator<DynamicObject> order = (a, b) -> 0;
            for (String part : orderBy.trim().split("\\s*,\\s*")) {
                String[] p = part.split("\\s+");
                Comparator<DynamicObject> c = (a, b) -> QFilter.compare(a.get(p[0]), b.get(p[0]));
                order = order.thenComparing(p.length > 1 && p[1].equalsIgnoreCase("desc") ? c.reversed() : c);
            }
            rows.sort(order);
        }
        return rows;
    }

    public static synchronized void save(DynamicObject row) {
        long id = row.getLong("id");
        if (id == 0) {
            id = ID.genLongId();
        }
        row.set("id", id);
        table(row.getEntityName()).put(id, row.copy());
    }

    public static synchronized int delete(String entity, QFilter[] filters) {
        Map<Long, DynamicObject> t = table(entity);
        int before = t.size();
        t.values().removeIf(row -> matches(row, filters));
        return before - t.size();
    }
}
