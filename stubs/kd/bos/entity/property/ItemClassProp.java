// Stand-in for the host platform's item-class property (base data of a chosen type).
package kd.bos.entity.property;

public class ItemClassProp extends BasedataProp {
    public ItemClassProp(String name, String baseEntityId) {
        super(name, "itemclass", baseEntityId);
    }
}
