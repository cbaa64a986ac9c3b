// Stand-in for the host platform's combo property.
package kd.bos.entity.property;

import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ValueMapItem;

public class ComboProp extends DynamicProperty {
    private final List<ValueMapItem> items;

    public ComboProp(String name, List<ValueMapItem> items) {
        this(name, "combo", items);
    }

    protected ComboProp(String name, String kind, List<ValueMapItem> items) {
        super(name, kind);
        this.items = items;
    }

    public List<ValueMapItem> getComboItems() {
        return items;
    }
}
