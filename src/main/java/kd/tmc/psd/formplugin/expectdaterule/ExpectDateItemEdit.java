/*
 * Edits the advance-day rows of one factor rule in a modal form opened by ExpectDateRuleEdit. On
 * creation it fills the entry grid from the serialized rows passed in, or else seeds row 0 with
 * zero days. Each row's condition is set in the psd_condition form, whose result comes back
 * through closedCallBack. Changing the days rebuilds that row's description text. On a successful
 * ok it serializes all rows and returns a two-element array of joined descriptions and serialized
 * data to the parent, then closes.
 */
package kd.tmc.psd.formplugin.expectdaterule;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 期望付款日规则动态表单插件
 */
public class ExpectDateItemEdit extends AbstractFormPlugin {
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter parameter = this.getView().getFormShowParameter();
        // The caller must supply isworkdaysche, since the value is unboxed when it is passed to
        // genRuleDesc.
        Boolean isWorkDaySche = (Boolean) parameter.getCustomParam("isworkdaysche");
        // 影响因子
        String billField = (String) parameter.getCustomParam("billfield");
        // 序列化后的规则数据
        String factorRule = (String) parameter.getCustomParam("factorruletext_tag");
        IDataModel model = getModel();
        model.setValue("isworkdaysche", isWorkDaySche);
        model.setValue("billfield", billField);

        if (EmptyUtil.isNotBlank(factorRule)) {
            DynamicObjectCollection entry = model.getDataEntity().getDynamicObjectCollection("entryentity");
            // The deserialized rows are copied field by field into new rows, and only
            // fitconditiondesc, fitcondition_tag and ahead are carried over. ruledesc is rebuilt
            // from the current work-day setting, so it matches even if that setting changed after
            // the rule was saved.
            List<DynamicObject> dataList = Arrays
                    .stream(DynamicObjectSerializeUtil.deserialize(factorRule, entry.getDynamicObjectType()))
                    .map(t -> (DynamicObject) t)
                    .collect(Collectors.toList());
            // Clearing first drops any rows the new form already holds, so the grid ends up with
            // exactly the saved rows.
            entry.clear();
            for (DynamicObject obj : dataList) {
                DynamicObject enObj = entry.addNew();
                enObj.set("fitconditiondesc", obj.get("fitconditiondesc"));
                enObj.set("fitcondition_tag", obj.get("fitcondition_tag"));
                enObj.set("ahead", obj.get("ahead"));
                enObj.set("ruledesc", genRuleDesc(enObj.getInt("ahead"), isWorkDaySche));
            }
        } else {
            // With no saved data, row 0 is taken to exist and gets zero days and the matching
            // description.
            model.setValue("ahead", 0, 0);
            model.setValue("ruledesc", genRuleDesc(0, isWorkDaySche), 0);
        }
    }

    /**
     * Builds the localized formula text with %s filled by String.valueOf(days): days 3 with work
     * days gives the text ending in 3个工作日, otherwise the text ending in 3天.
     */
    private String genRuleDesc(int days, boolean isWorkDay) {
        return isWorkDay
                ? ResManager.loadKDString("排程付款日期=期望付款日期- %s个工作日", "ExpectDateItemEdit_0",
                "tmc-psd-formplugin", String.valueOf(days))
                : ResManager.loadKDString("排程付款日期=期望付款日期- %s天", "ExpectDateItemEdit_1", "tmc-psd-formplugin",
                String.valueOf(days));
    }


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("fitconditiondesc");
    }

    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String ctlKey = control.getKey();
        if ("fitconditiondesc".equals(ctlKey)) {
            showFitConditionForm();
        }
    }

    /**
     * 打开匹配条件设置界面
     */
    private void showFitConditionForm() {
        IDataModel model = getModel();
        // The condition is edited for the currently selected row; receiveCondition writes the
        // result back to whatever row is current when the dialog closes.
        int index = model.getEntryCurrentRowIndex("entryentity");
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("psd_condition");
        String conditionJson = (String) model.getValue("fitcondition_tag", index);
        showParameter.setCustomParam("formula", conditionJson);
        // 排程单
        showParameter.setCustomParam("entitynumber", "psd_schedulebill");
        // ExpectDateCondition reads entitynumber and billfield to limit the condition grid to this
        // factor's field on the schedule bill.
        showParameter.setCustomParam("onlyheadfield", Boolean.TRUE.toString());
        showParameter.setCustomParam("billfield", model.getValue("billfield"));
        // This action id is the one closedCallBack checks before accepting the result.
        showParameter.setCloseCallBack(new CloseCallBack(this, "fitconditiondesc"));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // 添加条件字段过滤插件
        showParameter.addCustPlugin("kd.tmc.psd.formplugin.expectdaterule.ExpectDateCondition");
        this.getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent args) {
        super.closedCallBack(args);
        String actionId = args.getActionId();
        // Null return data means the dialog closed without a result, so the row is left untouched;
        // an empty string instead clears the stored condition.
        if ("fitconditiondesc".equals(actionId) && null != args.getReturnData()) {
            String returnData = (String) args.getReturnData();
            receiveCondition(returnData);
        }
    }

    private void receiveCondition(String conditionJson) {
        IDataModel model = getModel();
        int row = model.getEntryCurrentRowIndex("entryentity");
        if (StringUtils.isBlank(conditionJson)) {
            model.setValue("fitcondition_tag", "", row);
        } else {
            // 反序列化条件
            CRCondition filterObj = (CRCondition) SerializationUtils.fromJsonString(conditionJson, CRCondition.class);
            model.setValue("fitcondition_tag", conditionJson, row);
            // 将条件显示文本写入
            String desp = "";
            // getExprTran is trimmed only for the emptiness test; the untrimmed text is what gets
            // stored.
            if (StringUtils.isNotEmpty(filterObj.getExprTran().trim())) {
                desp = filterObj.getExprTran();
            }
            // Description text longer than 250 characters is cut to its first 249.
            if (desp.length() > 250) {
                desp = desp.substring(0, 249);
            }
            model.setValue("fitconditiondesc", desp, row);
        }
    }

    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        // Only the first change in the set is read, and its new value is parsed as an int. For
        // ahead 5 with calendar-day scheduling, the row's ruledesc becomes the text ending in 5天.
        ChangeData changeData = e.getChangeSet()[0];
        IDataModel model = getModel();
        DynamicObject dataEntity = model.getDataEntity();
        if ("ahead".equals(name)) {
            // The description is written to the current row index, not to an index taken from the
            // change data.
            int row = model.getEntryCurrentRowIndex("entryentity");
            String desc = genRuleDesc(Integer.parseInt(changeData.getNewValue().toString()),
                    dataEntity.getBoolean("isworkdaysche"));
            model.setValue("ruledesc", desc ,row);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // A missing operation result counts as failure.
        boolean isSuccess = null != args.getOperationResult() && args.getOperationResult().isSuccess();
        if (isSuccess && "ok".equals(args.getOperateKey())) {
            DynamicObject dataEntity = getModel().getDataEntity();
            DynamicObjectCollection entry = dataEntity.getDynamicObjectCollection("entryentity");
            // All rows are serialized together. ExpectDateRuleEdit stores this string as
            // factorruletext_tag and passes it back as the factorruletext_tag parameter the next
            // time this form opens.
            String data = DynamicObjectSerializeUtil.serialize(entry.toArray(), entry.getDynamicObjectType());
            // Null rows and blank descriptions are skipped, and the rest are joined with "/": two
            // rows give "desc1/desc2".
            String ruleName = entry.stream()
                    .filter(Objects::nonNull).map(t -> t.getString("ruledesc"))
                    .filter(StringUtils::isNotBlank).collect(Collectors.joining("/"));
            // A name longer than 100 characters becomes its first 95 characters plus "...", 98
            // characters in all.
            ruleName = ruleName.length() > 100 ? ruleName.substring(0, 95) + "..." : ruleName;
            // Element 0 is the display name and element 1 is the serialized rows, the order that
            // ExpectDateRuleEdit's closedCallBack reads.
            this.getView().returnDataToParent(new String[]{ruleName, data});
            this.getView().close();
        } else if ("newentry".equals(args.getOperateKey())) {
            IDataModel model = getModel();
            DynamicObject dataEntity = model.getDataEntity();
            int idx = model.getEntryCurrentRowIndex("entryentity");
            model.setValue("ruledesc", genRuleDesc(0, dataEntity.getBoolean("isworkdaysche")), idx);
        }
    }
}
