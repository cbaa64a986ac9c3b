/*
 * Restricts the condition filter grid to the properties configured as scheduling bill properties
 * in psd_dataconfig. The target entity comes from the "entitynumber" custom parameter and is also
 * bound to the grid. A column survives only if its field path matches a configured property that
 * exists on that entity. Reference properties are matched through their ".number" sub-field.
 */
package kd.tmc.psd.formplugin.payorticketrule;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 生单条件选择
 */
public class PaymentselectCondition extends AbstractFormPlugin {
    /**
     * Key in each filter column map that holds the column's field path; this value is compared
     * against the allowed set.
     */
    public static final String FIELD_NAME = "fieldName";


    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter parameter = this.getView().getFormShowParameter();
        String entitynumber = (String) parameter.getCustomParam("entitynumber");
        FilterGrid filterGrid = this.getControl("ffiltergrid");
        filterGrid.setEntityNumber(entitynumber);

        // 过滤列只保留数据配置中存在于该实体的调度单据属性，基础资料属性按编码过滤
        MainEntityType entityType = MetadataServiceHelper.getDataEntityType(entitynumber);
        // For example, a configured property "org" that holds a DynamicObject becomes
        // "org.number", while a plain property "amount" stays "amount". Blank values and
        // properties the entity lacks are dropped.
        Set<String> scheNumSet = TmcDataServiceHelper.loadFromCache("psd_dataconfig", "schebillprop", QFilter.isNotNull("schebillprop").toArray()).values().stream()
                .map(t -> t.getString("schebillprop"))
                .filter(t -> EmptyUtil.isNotBlank(t) && Objects.nonNull(entityType.getProperty(t)))
                .map(t -> DynamicObject.class.isAssignableFrom(entityType.getProperty(t).getPropertyType()) ? t + ".number" : t)
                .collect(Collectors.toSet());

        List<Map<String, Object>> filterColumns = filterGrid.getFilterColumns();
        // Any column whose fieldName is not in the set is removed from the grid, and the narrowed
        // list replaces the original.
        List<Map<String, Object>> filterCol = filterColumns.stream().filter(t -> scheNumSet.contains(t.get(FIELD_NAME).toString())).collect(Collectors.toList());
        filterGrid.setFilterColumns(filterCol);
    }

}
