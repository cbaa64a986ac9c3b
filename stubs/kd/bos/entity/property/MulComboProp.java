// Stand-in for the host platform's multi-select combo property (value "a,b").
package kd.bos.entity.property;

import java.util.List;

import kd.bos.entity.ValueMapItem;

public class MulComboProp extends ComboProp {
    public MulComboProp(String name, List<ValueMapItem> items) {
        super(name, "mulcombo", items);
    }
}
