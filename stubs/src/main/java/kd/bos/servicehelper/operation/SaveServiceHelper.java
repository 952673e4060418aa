// Host platform stand-in: saving rows.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.MemoryStore;

public class SaveServiceHelper {
    public static DynamicObject[] save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            MemoryStore.save(row);
        }
        return rows;
    }
}
