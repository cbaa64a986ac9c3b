/*
 * Edits an expected payment date rule record, where each ruleentry row pairs a factor with a
 * factor rule set in the psd_expectdateitem modal form. Changing the work-day flag or the calendar
 * updates which of workcalendar and holidayhandle are required, and whether holidayhandle shows.
 * Changing a row's factor copies its schebillprop into factorfield and clears that row's old rule.
 * Clicking factorrule opens the item form with that field, the saved rule data and the work-day
 * flag, and the returned name and data are written back to the row. Organization and factor
 * lookups are filtered, and a successful save sets the status.
 */
package kd.tmc.psd.formplugin.expectdaterule;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.bd.TmcBaseDataEdit;

import org.apache.commons.lang3.StringUtils;

/**
 * 期望付款日处理规则Edit
 */
public class ExpectDateRuleEdit extends TmcBaseDataEdit implements BeforeF7SelectListener {

    /**
     * Form id of the dialog that showFactorRuleForm opens.
     */
    public static final String PSD_EXPECTDATEITEM = "psd_expectdateitem";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // Runs on bind as well as on property change, so a loaded record gets the same required
        // fields and visibility.
        changeByWorkDaySchedule(dataEntity);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 影响因子规则
        this.addClickListeners("factorrule");
        BasedataEdit org = this.getControl("ruleorg");
        org.addBeforeF7SelectListener(this);
        // 影响因子
        BasedataEdit factor = this.getControl("factor");
        factor.addBeforeF7SelectListener(this);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // Both fields feed the same visibility rule, so a change to either one reapplies it.
        if (StringUtils.equalsAny(name, "isworkdaysche", "workcalendar")) {
            changeByWorkDaySchedule(dataEntity);
        } else if ("factor".equals(name)) {
            changeFactor();
        }
    }

    private void changeByWorkDaySchedule(DynamicObject dataEntity) {
        boolean isWorkDay = dataEntity.getBoolean("isworkdaysche");
        DynamicObject calendar = dataEntity.getDynamicObject("workcalendar");
        // The calendar is required only when scheduling by work days.
        TmcViewInputHelper.registerMustInput(this.getView(), isWorkDay, "workcalendar");
        IDataModel model = this.getModel();
        // holidayhandle applies only when counting calendar days with a calendar chosen. With the
        // work-day flag off and a calendar set, it becomes required and visible; any other
        // combination makes it optional, hides it and clears any value it holds.
        if (!isWorkDay && EmptyUtil.isNoEmpty(calendar)) {
            TmcViewInputHelper.registerMustInput(this.getView(), true, "holidayhandle");
            this.getView().setVisible(Boolean.TRUE, "holidayhandle");
        } else {
            TmcViewInputHelper.registerMustInput(this.getView(), false, "holidayhandle");
            if (EmptyUtil.isNoEmpty(model.getValue("holidayhandle"))) {
                model.setValue("holidayhandle", null);
            }
            this.getView().setVisible(Boolean.FALSE, "holidayhandle");
        }
    }

    /**
     * 影响因子变化处理
     * 1.清空已经填写的影响因子规则
     * 2.设置影响因子字段对应排程单上取值字段
     */
    private void changeFactor() {
        IDataModel model = this.getModel();
        int rowIndex = model.getEntryCurrentRowIndex("ruleentry");
        DynamicObject factor = (DynamicObject) model.getValue("factor", rowIndex);
        // factorfield takes the schedule-bill property named by the factor's schebillprop, and the
        // item form receives it as billfield.
        if (EmptyUtil.isNoEmpty(factor)) {
            model.setValue("factorfield", factor.getString("schebillprop"), rowIndex);
        } else {
            model.setValue("factorfield", null, rowIndex);
        }
        // The old rule and its serialized data are cleared because they were built for the
        // previous factor's field.
        model.setValue("factorrule", null, rowIndex);
        model.setValue("factorruletext_tag", null, rowIndex);
    }

    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String ctlKey = control.getKey();
        if ("factorrule".equals(ctlKey)) {
            showFactorRuleForm();
        }
    }

    private void showFactorRuleForm() {
        IDataModel model = this.getModel();
        int row = model.getEntryCurrentRowIndex("ruleentry");
        Object factor = model.getValue("factorfield", row);
        // A row with no factor field shows a tip and opens nothing.
        if (EmptyUtil.isEmpty(factor)) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("影响因子不能为空。", "ExpectDateRuleEdit_0", "tmc-psd-formplugin"));
            return;
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(PSD_EXPECTDATEITEM);
        // When set, the stored serialized rows let the item form reload the existing rule rows.
        Object factorRuleTag = model.getValue("factorruletext_tag", row);
        showParameter.setCustomParam("billfield", factor);
        showParameter.setCustomParam("factorruletext_tag", factorRuleTag);
        // The header's work-day flag decides whether the item form words its descriptions in work
        // days or calendar days.
        showParameter.setCustomParam("isworkdaysche", model.getValue("isworkdaysche"));
        showParameter.setCloseCallBack(new CloseCallBack(this, "factorruletext"));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent args) {
        super.closedCallBack(args);
        String actionId = args.getActionId();
        // Null return data means the dialog closed without ok, so the row keeps its rule.
        if ("factorruletext".equals(actionId) && null != args.getReturnData()) {
            // The array comes from ExpectDateItemEdit: element 0 is the joined rule descriptions
            // and element 1 is the serialized rows.
            String[] returnData = (String[]) args.getReturnData();
            IDataModel model = this.getModel();
            // Written to the row that is current when the dialog closes, the same row used to open
            // it.
            int row = model.getEntryCurrentRowIndex("ruleentry");
            // 写入规则描述及序列化后的规则数据
            model.setValue("factorrule", returnData[0], row);
            model.setValue("factorruletext_tag", returnData[1], row);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String propName = evt.getProperty().getName();
        ListShowParameter sp = (ListShowParameter) evt.getFormShowParameter();
        if ("ruleorg".equals(propName)) {
            // Organization lookups are limited to authorized organizations, minus those already
            // chosen.
            sp.getListFilterParameter().getQFilters().add(getSelectOrgQFilter());
        } else if ("factor".equals(propName)) {
            // Collects the ids of factors already used in any ruleentry row, the current row's own
            // factor included, so a factor can be picked only once; rows with no factor or an
            // empty id are skipped.
            Set<Long> factorIds = getModel().getEntryEntity("ruleentry")
                    .stream().filter(Objects::nonNull).map(t -> t.getDynamicObject("factor"))
                    .filter(t -> Objects.nonNull(t) && EmptyUtil.isNoEmpty(t.getLong("id")))
                    .map(t -> t.getLong("id"))
                    .collect(Collectors.toSet());
            // With no factor chosen yet, no not-in filter is added and the lookup stays
            // unfiltered.
            if (EmptyUtil.isNoEmpty(factorIds)) {
                sp.getListFilterParameter().getQFilters().add(new QFilter("id", "not in", factorIds));
            }
        }
    }

    /**
     * @return 有权限的组织，排除已经选择出来的组织
     */
    private QFilter getSelectOrgQFilter() {
        // Chosen organizations are gathered from the ruleorg field of each entryentity row.
        DynamicObjectCollection orgInfos = getModel().getEntryEntity("entryentity");
        List<Object> list = new ArrayList(orgInfos.size());
        for (DynamicObject orgInfo : orgInfos) {
            DynamicObject org = orgInfo.getDynamicObject("ruleorg");
            if (EmptyUtil.isNoEmpty(org)) {
                list.add(org.getPkValue());
            }
        }
        String appId = this.getView().getFormShowParameter().getAppId();
        // The authorized organization filter depends on the current user, the form's app id, this
        // entity and its permission item.
        QFilter orgFilter = TmcOrgDataHelper.getAuthorizedBankOrgFilter(RequestContext.get().getCurrUserId(), appId,
                this.getDataEntityName(), this.getPermissionItem());
        // Both conditions must hold, so an authorized organization that is already in a row is
        // left out.
        return orgFilter.and(new QFilter("id", "not in", list));
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // A missing operation result counts as failure.
        boolean isSuccess = null != args.getOperationResult() && args.getOperationResult().isSuccess();
        IDataModel model = this.getModel();
        if (isSuccess && "save".equals(args.getOperateKey())) {
            // Other operations and failed saves leave status unchanged.
            TmcViewInputHelper.setValWithoutDataChanged(model, "status", BillStatusEnum.SAVE.getValue());
        }
    }
}
