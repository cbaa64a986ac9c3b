// Stand-in for the host platform's row serializer: a JSON array of the rows' values (records as ids).
package kd.bos.servicehelper.util;

import com.alibaba.fastjson.*;

import kd.bos.dataentity.entity.*;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectSerializeUtil {
    public static String serialize(Object[] rows, DynamicObjectType type) {
        JSONArray array = new JSONArray();
        for (Object row : rows) {
            JSONObject o = new JSONObject();
            ((DynamicObject) row).getValues().forEach((k, v) -> o.put(k, plain(v)));
            array.add(o);
        }
        return array.toJSONString();
    }

    public static Object[] deserialize(String json, DynamicObjectType type) {
        return JSON.parseArray(json).stream().map(o -> {
            DynamicObject row = new DynamicObject(type);
            ((JSONObject) o).forEach((k, v) -> row.set(k, v instanceof JSONArray a ? a.toArray() : v));
            return row;
        }).toArray();
    }

    private static Object plain(Object v) {
        if (v instanceof DynamicObjectCollection c) {
            // multi base data: its ids
            return c.stream().map(r -> r.get("fbasedataid_id")).toList();
        }
        return v instanceof DynamicObject d ? d.getPkValue() : v instanceof LocaleString l ? l.toString() : v;
    }
}
