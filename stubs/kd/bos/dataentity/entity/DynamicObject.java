// Stand-in for the host platform's data entity: values by property name, ignoring case.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.*;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        if (type instanceof MainEntityType) {
            values.put("id", 0L);
        }
        for (DynamicProperty p : type.getProperties()) {
            values.put(p.getName().toLowerCase(), p.getDefaultValue());
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    /** The stored values by lower-case name (live map). */
    public Map<String, Object> getValues() {
        return values;
    }

    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot < 0) {
            return values.get(name.toLowerCase());
        }
        Object v = get(name.substring(0, dot));
        if (v instanceof DynamicObjectCollection c) {
            v = c.isEmpty() ? null : c.get(0);
        }
        return v instanceof DynamicObject d ? d.get(name.substring(dot + 1)) : null;
    }

    public void set(String name, Object value) {
        DynamicProperty p = type.getProperty(name);
        if (p != null) {
            value = p.convert(value);
        } else if ("id".equalsIgnoreCase(name) && value instanceof Number n) {
            value = n.longValue();
        }
        values.put(name.toLowerCase(), value);
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v.toString();
    }

    public long getLong(String name) {
        Object v = get(name);
        return v instanceof Number n ? n.longValue() : v == null || v.toString().isBlank() ? 0 : Long.parseLong(v.toString().trim());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        return v instanceof Boolean b ? b : v != null && ("1".equals(v.toString()) || "true".equals(v.toString()));
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        return v == null ? BigDecimal.ZERO : v instanceof BigDecimal b ? b : new BigDecimal(v.toString());
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public String toString() {
        StringJoiner j = new StringJoiner(", ", "{", "}");
        values.forEach((k, v) -> j.add(k + "=" + (v instanceof DynamicObject d && d.getPkValue() != null ? d.getPkValue() : v)));
        return j.toString();
    }
}
