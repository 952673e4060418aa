// Stand-in for the host platform: loading and creating rows of the in-memory ORM.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.MemoryStore;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject loadSingle(Object pk, String entity) {
        List<DynamicObject> rows = MemoryStore.select(entity, new QFilter[]{new QFilter("id", "=", pk)}, null);
        return pk == null || rows.isEmpty() ? null : rows.get(0);
    }

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(entity);
    }

    public static DynamicObject[] load(String entity, String selectFields, QFilter[] filters) {
        return MemoryStore.select(entity, filters, null).toArray(new DynamicObject[0]);
    }
}
