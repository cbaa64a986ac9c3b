// Stand-in for the host platform's base data property: the value is the referenced record.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.host.Metadata;
import kd.bos.host.Store;

public class BasedataProp extends DynamicProperty {
    private final String baseEntityId;

    public BasedataProp(String name, String baseEntityId) {
        this(name, "basedata", baseEntityId);
    }

    protected BasedataProp(String name, String kind, String baseEntityId) {
        super(name, kind);
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    /** An id becomes the stored record, or a record holding only that id. */
    public Object convert(Object v) {
        if (v == null || v instanceof DynamicObject || v.toString().isBlank()) {
            return v instanceof DynamicObject ? v : null;
        }
        Long id = v instanceof Number n ? n.longValue() : Long.valueOf(v.toString().trim());
        DynamicObject d = baseEntityId == null ? null : Store.get(baseEntityId, id);
        if (d == null) {
            d = new DynamicObject(baseEntityId == null ? new DynamicObjectType(getName()) : Metadata.type(baseEntityId));
            d.set("id", id);
        }
        return d;
    }
}
