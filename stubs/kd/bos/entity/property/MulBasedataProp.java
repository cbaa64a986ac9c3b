// Stand-in for the host platform's multi base data property: rows {fbasedataid, fbasedataid_id}.
package kd.bos.entity.property;

import java.util.*;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MulBasedataProp extends DynamicProperty {
    private final String baseEntityId;
    private final DynamicObjectType rowType;

    public MulBasedataProp(String name, String baseEntityId) {
        super(name, "mulbasedata");
        this.baseEntityId = baseEntityId;
        rowType = new DynamicObjectType(name);
        rowType.addProperty(new BasedataProp("fbasedataid", baseEntityId));
        rowType.addProperty(new DynamicProperty("fbasedataid_id", "long"));
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    /** Ids (an array or a collection) or records become a collection of rows. */
    public Object convert(Object v) {
        if (v instanceof DynamicObjectCollection) {
            return v;
        }
        Collection<?> ids = v instanceof Collection<?> c ? c : v instanceof Object[] a ? Arrays.asList(a) : List.of();
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType);
        for (Object id : ids) {
            DynamicObject row = rows.addNew();
            row.set("fbasedataid", id);
            row.set("fbasedataid_id", row.getDynamicObject("fbasedataid").getPkValue());
        }
        return rows;
    }
}
