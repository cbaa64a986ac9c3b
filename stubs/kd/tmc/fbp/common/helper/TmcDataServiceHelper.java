// Replacement of the treasury library's cached data loader: reads the host stand-in's store.
package kd.tmc.fbp.common.helper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class TmcDataServiceHelper {
    public static Map<Object, DynamicObject> loadFromCache(String entity, String fields, QFilter[] filters) {
        Map<Object, DynamicObject> map = new LinkedHashMap<>();
        for (DynamicObject obj : Store.query(entity, filters)) {
            map.put(obj.getPkValue(), obj);
        }
        return map;
    }
}
