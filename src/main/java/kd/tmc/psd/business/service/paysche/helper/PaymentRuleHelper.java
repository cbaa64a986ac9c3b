/*
 * Supports editing payment rules. It seeds a rule's default-value entry with one row per preset
 * field, each row pointing at that field's data config. It also builds the modal form used to pick
 * a default value: a dropdown item picker or a single-choice base-data lookup list. PRESET_FIELD
 * fixes both which rows are added and their order.
 */
package kd.tmc.psd.business.service.paysche.helper;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 付款单规则助手
 */
public class PaymentRuleHelper {

    /** 预置字段，按此顺序排在默认值分录的最前面 */
    public static final String[] PRESET_FIELD = {"settletype", "paymentchannel", "acctbank"};

    /**
     * 为规则添加预置字段的默认值行
     */
    public static void initDefaultEntry(DynamicObject rule) {
        // Loads only the configs whose schebillprop is a preset field, keyed by that field; when
        // two configs share a field, the first one met is kept.
        Map<String, DynamicObject> configs = TmcDataServiceHelper.loadFromCache("psd_dataconfig",
                "id,schebillprop",
                new QFilter("schebillprop", "in", Arrays.asList(PRESET_FIELD)).toArray()).values().stream()
            .collect(Collectors.toMap(t -> t.getString("schebillprop"), Function.identity(), (a, b) -> a));
        DynamicObjectCollection entry = rule.getDynamicObjectCollection("defaultentry");
        // One row is added per preset field, in array order, even when no config exists for that
        // field; erulefield is then set to null.
        for (String field : PRESET_FIELD) {
            entry.addNew().set("erulefield", configs.get(field));
        }
    }

    /**
     * 默认值选择界面参数：下拉字段打开下拉项选择，其他打开基础资料列表
     */
    public static FormShowParameter makeDefaultValFormParam(boolean isCombo, String billNum, String field,
                                                            String value) {
        FormShowParameter parameter;
        if (isCombo) {
            // The item picker receives the entity and field as custom parameters, which it reads
            // to list the choices.
            parameter = new FormShowParameter();
            parameter.setFormId("psd_paymentlistitem");
            parameter.setCustomParam("entity", billNum);
            parameter.setCustomParam("field", field);
        } else {
            ListShowParameter listParameter = new ListShowParameter();
            listParameter.setBillFormId(billNum);
            // Lookup mode with single selection, so the list hands back at most one record.
            listParameter.setLookUp(true);
            listParameter.setMultiSelect(false);
            // A blank value opens the list with nothing preselected.
            if (EmptyUtil.isNotBlank(value)) {
                listParameter.setSelectedRow(value);
            }
            parameter = listParameter;
        }
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        return parameter;
    }
}
