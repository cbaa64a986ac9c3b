// Stand-in for the host platform's main entity type: header fields and entries.
package kd.bos.entity;

import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends DynamicObjectType {
    public MainEntityType(String name) {
        super(name);
    }

    public List<EntryProp> getEntries() {
        return getProperties().stream().filter(p -> p instanceof EntryProp).map(p -> (EntryProp) p).toList();
    }

    public DynamicProperty findProperty(String key) {
        DynamicProperty p = getProperty(key);
        for (EntryProp e : getEntries()) {
            p = p != null ? p : e.getItemType().getProperty(key);
        }
        return p;
    }
}
