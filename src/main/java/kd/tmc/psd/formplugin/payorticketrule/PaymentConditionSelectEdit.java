/*
 * Backs a modal dialog that edits a list of condition/value rows for one bill field. When it
 * opens, it takes billnumber and billfield from the caller. If a serialized evalcondition_tag is
 * passed, it rebuilds the rows from it. Clicking a row's condition description opens the
 * psd_condition editor, and clicking its value description opens a default-value picker. Both
 * dialogs answer through closedCallBack, keyed by action id, and the answer is written into the
 * focused row of entryentity. A successful ok operation serializes every row, builds a display
 * name from their value descriptions, returns both to the caller as a string pair and closes the
 * form.
 */
package kd.tmc.psd.formplugin.payorticketrule;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.psd.business.service.paysche.helper.PaymentRuleHelper;

public class PaymentConditionSelectEdit extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        IDataModel model = this.getModel();
        FormShowParameter parameter = this.getView().getFormShowParameter();

        model.setValue("billnumber", parameter.getCustomParam("billnumber"));
        model.setValue("billfield", parameter.getCustomParam("billfield"));

        // 回填时展开集合
        String valCond = (String) parameter.getCustomParam("evalcondition_tag");
        if (EmptyUtil.isNotBlank(valCond)) {
            DynamicObjectCollection entry = model.getDataEntity().getDynamicObjectCollection("entryentity");
            // Deserializes against the entry's own row type, so the string must come from
            // serializing rows of that same type, as afterDoOperation does.
            List<DynamicObject> dataList = Arrays.stream(
                DynamicObjectSerializeUtil.deserialize(valCond, entry.getDynamicObjectType())
            ).map(t -> (DynamicObject)t).collect(Collectors.toList());
            // Clears the rows the new form started with, so the restored list replaces them
            // instead of being appended. Only the four condition and value fields are copied into
            // the fresh rows.
            entry.clear();
            for (DynamicObject obj : dataList) {
                DynamicObject enObj = entry.addNew();
                enObj.set("conditiondesc", obj.get("conditiondesc"));
                enObj.set("condition_tag", obj.get("condition_tag"));
                enObj.set("valdesc", obj.get("valdesc"));
                enObj.set("val", obj.get("val"));
            }
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only these two cells open dialogs; click dispatches on their keys.
        this.addClickListeners("conditiondesc", "valdesc");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String ctlKey = control.getKey();
        if ("conditiondesc".equals(ctlKey)) {
            this.showFitConditionForm();
        } else if ("valdesc".equals(ctlKey)) {
            this.showDefValForm();
        }
    }

    /**
     * 打开条件表单
     */
    private void showFitConditionForm() {
        IDataModel model = this.getModel();
        // The condition is edited for the entry row that has focus. receiveCondition writes the
        // answer to whatever row is current when the dialog closes.
        int index = model.getEntryCurrentRowIndex("entryentity");
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("psd_condition");
        String conditionJson = (String)model.getValue("condition_tag", index);
        // The row's stored condition JSON is passed as the starting formula; for a row without a
        // condition it is null.
        showParameter.setCustomParam("formula", conditionJson);
        showParameter.setCustomParam("entitynumber", "psd_schedulebill"); // 这里使用的是条件树生成组件，传入当前单据标识
        showParameter.setCustomParam("onlyheadfield", Boolean.TRUE.toString()); // 只访问主表字段
        // Action id conditiondesc routes the closing result to receiveCondition.
        showParameter.setCloseCallBack(new CloseCallBack(this,"conditiondesc"));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // 注册条件优化插件
        showParameter.addCustPlugin(PaymentselectCondition.class.getName());
        this.getView().showForm(showParameter);
    }

    /**
     * 展示默认值选项
     */
    private void showDefValForm() {
        IDataModel model = this.getModel();
        DynamicObject dataEntity = model.getDataEntity();
        String billNum = dataEntity.getString("billnumber");
        String field = dataEntity.getString("billfield");
        // Combo fields of psd_schedulebill use a dialog that returns a string pair under action id
        // val. Any other bill uses a list selection that returns selected rows under action id
        // valdesc. The action id therefore tells closedCallBack which return shape to expect.
        boolean isCombo = "psd_schedulebill".equals(billNum);
        String actionId = isCombo ? "val": "valdesc";
        String value = (String)model.getValue("val");
        FormShowParameter parameter = PaymentRuleHelper.makeDefaultValFormParam(
            isCombo, billNum, field, value
        );
        parameter.setCloseCallBack(new CloseCallBack(this, actionId));
        this.getView().showForm(parameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent args) {
        super.closedCallBack(args);
        String actionId = args.getActionId();
        IDataModel model = this.getModel();
        Object data = args.getReturnData();
        // A non-null result here is the condition JSON string. An empty string still reaches
        // receiveCondition, which clears the row.
        if("conditiondesc".equals(actionId) && null != data) {
            String returnData = (String) data;
            this.receiveCondition(returnData);
        } else if ("valdesc".equals(actionId) && data instanceof ListSelectedRowCollection) {
            ListSelectedRowCollection list = (ListSelectedRowCollection)data;
            if (!list.isEmpty()) {
                // Only the first selected row is used: its name is displayed and its primary key
                // is stored as text.
                ListSelectedRow row = list.get(0);
                int idx = model.getEntryCurrentRowIndex("entryentity");
                model.setValue("valdesc", row.getName(), idx);
                model.setValue("val", row.getPrimaryKeyValue().toString(), idx);
            }
        } else if ("val".equals(actionId) && null != data) {
            // The pair is read as caption then value, the order in which PaymentListItemEdit
            // returns it.
            String[] returnData = (String[])data;
            int idx = model.getEntryCurrentRowIndex("entryentity");
            model.setValue("valdesc", returnData[0], idx);
            model.setValue("val", returnData[1], idx);
        }
    }

    private void receiveCondition(String condition) {
        IDataModel model = this.getModel();
        int row = model.getEntryCurrentRowIndex("entryentity");
        // Blank input clears both the stored condition and its description.
        if (StringUtils.isBlank(condition)) {
            model.setValue("condition_tag", "", row);
            model.setValue("conditiondesc", "", row);
        } else {
            CRCondition filterObj = (CRCondition)SerializationUtils.fromJsonString(condition, CRCondition.class);
            model.setValue("condition_tag", condition, row);
            String desp = "";
            // 使用解析后的表达式描述
            if (StringUtils.isNotEmpty(filterObj.getExprTran().trim())) {
                desp = filterObj.getExprTran();
            }
            // 防止超出长度
            if (desp.length() > 250) {
                desp = desp.substring(0, 249);
            }
            model.setValue("conditiondesc", desp, row);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // A missing operation result counts as failure, so rows are returned only after a
        // successful ok.
        boolean isSuccess = null != args.getOperationResult() && args.getOperationResult().isSuccess();
        if (isSuccess && "ok".equals(args.getOperateKey())) {
            DynamicObject dataEntity = this.getModel().getDataEntity();
            DynamicObjectCollection entry = dataEntity.getDynamicObjectCollection("entryentity");
            // All rows are serialized together with their type, giving the format
            // afterCreateNewData reads back from evalcondition_tag.
            String data = DynamicObjectSerializeUtil.serialize(entry.toArray(), entry.getDynamicObjectType());
            // Joins the non-blank value descriptions of all rows with a slash, e.g. A/B. A name
            // longer than 100 characters is cut to 95 characters plus three dots, so 120
            // characters become 98.
            String ruleName = entry.stream().filter(Objects::nonNull)
                .map(t -> t.getString("valdesc")).filter(StringUtils::isNotBlank)
                .collect(Collectors.joining("/"));

            // 防止超出长度
            ruleName = ruleName.length() > 100 ? ruleName.substring(0, 95) + "..." : ruleName;
            // The caller receives a two-element string array: the display name, then the
            // serialized rows.
            this.getView().returnDataToParent(new String[] {ruleName, data});
            this.getView().close();
        }
    }
}
