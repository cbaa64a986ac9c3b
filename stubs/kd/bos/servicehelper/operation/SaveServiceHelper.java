// Stand-in for the host platform's save service, over the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

public class SaveServiceHelper {
    /** Stores each record; a record without id gets one. */
    public static Object[] save(DynamicObject[] dataEntities) {
        for (DynamicObject d : dataEntities) {
            Store.save(d);
        }
        return dataEntities;
    }
}
