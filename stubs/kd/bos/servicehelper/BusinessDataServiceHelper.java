// Stand-in for the host platform's business data service: new records of an entity.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Metadata;

public class BusinessDataServiceHelper {
    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(Metadata.type(entity));
    }
}
