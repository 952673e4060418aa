// Host platform stand-in: queries on the in-memory ORM (all properties come back).
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.MemoryStore;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        return MemoryStore.select(entity, filters, null).stream().findFirst().orElse(null);
    }

    public static List<DynamicObject> query(String entity, String selectFields, QFilter[] filters) {
        return MemoryStore.select(entity, filters, null);
    }

    public static List<DynamicObject> query(String entity, String selectFields, QFilter[] filters, String orderBy) {
        return MemoryStore.select(entity, filters, orderBy);
    }
}
