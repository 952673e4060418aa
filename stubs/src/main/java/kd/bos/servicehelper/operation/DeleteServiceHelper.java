// Host platform stand-in: deleting rows.
package kd.bos.servicehelper.operation;

import kd.bos.orm.query.MemoryStore;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {
    public static int delete(String entity, QFilter[] filters) {
        return MemoryStore.delete(entity, filters);
    }
}
