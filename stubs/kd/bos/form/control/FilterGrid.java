// Stand-in for the host platform's filter grid: one column per header property of an entity.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.host.FormView;
import kd.bos.host.Metadata;

public class FilterGrid extends Control {
    private List<Map<String, Object>> filterColumns = new ArrayList<>();

    public FilterGrid(String key, FormView view) { super(key, view); }

    public void setEntityNumber(String entity) {
        filterColumns = new ArrayList<>();
        for (DynamicProperty p : Metadata.type(entity).getProperties()) {
            if (!(p instanceof EntryProp)) {
                // The caption is the key itself here (a base-data field org gives org.number
                // twice), whereas the platform captions columns with the field's display name.
                String name = p instanceof BasedataProp ? p.getName() + ".number" : p.getName();
                Map<String, Object> col = new HashMap<>();
                col.put("fieldName", name);
                col.put("fieldCaption", name);
                filterColumns.add(col);
            }
        }
    }

    public List<Map<String, Object>> getFilterColumns() { return filterColumns; }
    public void setFilterColumns(List<Map<String, Object>> filterColumns) { this.filterColumns = filterColumns; }
}
