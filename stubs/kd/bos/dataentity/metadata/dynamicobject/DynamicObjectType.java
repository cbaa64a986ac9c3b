// Stand-in for the host platform's entity type: an ordered set of properties, names ignoring case.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.*;

import kd.bos.dataentity.metadata.IMetadata;

public class DynamicObjectType implements IMetadata {
    private final String name;
    private final Map<String, DynamicProperty> properties = new LinkedHashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<DynamicProperty> getProperties() {
        return new ArrayList<>(properties.values());
    }

    public DynamicProperty getProperty(String name) {
        return properties.get(name.toLowerCase());
    }

    public void addProperty(DynamicProperty p) {
        properties.put(p.getName().toLowerCase(), p);
    }
}
