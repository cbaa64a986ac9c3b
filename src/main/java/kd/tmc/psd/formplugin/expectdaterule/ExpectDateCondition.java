/*
 * Narrows a filter grid to the one bill field the caller chose. After new data is created, it
 * reads the entity number and bill field from the show parameters and points the grid at that
 * entity. It then keeps only the columns whose field name is the bill field or the bill field plus
 * the number suffix, and cuts each kept caption at its first dot.
 */
package kd.tmc.psd.formplugin.expectdaterule;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.form.FormShowParameter;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 期望付款日规则条件
 */
public class ExpectDateCondition extends AbstractFormPlugin {
    public static final String FIELD_NAME = "fieldName";
    public static final String FIELD_CAPTION = "fieldCaption";
    public static final String SUFFIX = ".number";

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter parameter = this.getView().getFormShowParameter();
        String entityNumber = (String) parameter.getCustomParam("entitynumber");
        String billField = (String) parameter.getCustomParam("billfield");
        FilterGrid filterGrid = getView().getControl("ffiltergrid");
        filterGrid.setEntityNumber(entityNumber);
        List<Map<String, Object>> filterColumns = filterGrid.getFilterColumns();
        String billSuffix = billField + SUFFIX;
        // Both the plain and the suffixed name are kept: for bill field "x", the columns "x" and
        // "x.number" survive and all others are dropped from the grid.
        List<Map<String, Object>> filterCol = filterColumns.stream()
                .filter(t -> billField.equals(t.get(FIELD_NAME)) || billSuffix.equals(t.get(FIELD_NAME)))
                .collect(Collectors.toList());
        filterCol.forEach(this::formatName);
        filterGrid.setFilterColumns(filterCol);
    }

    private void formatName(Map<String, Object> map) {
        String caption = (String) map.get(FIELD_CAPTION);
        // A caption such as "A.B" becomes "A"; the idx > 0 test leaves captions with no dot, or
        // with a leading dot, unchanged.
        int idx = caption.indexOf(".");
        if (idx > 0) {
            map.put(FIELD_CAPTION, caption.substring(0, idx));
        }
    }
}
