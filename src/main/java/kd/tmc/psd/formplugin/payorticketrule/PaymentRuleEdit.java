/*
 * Edit plugin for the payment rule base data form. It maintains two entries: entryentity, with one
 * row per rule organization, and defaultentry, with one row per schedule-bill field that receives
 * a default through a proposal and a value. F7 lookups are narrowed so that an organization or
 * rule field cannot be picked twice, and proposals are limited to those that fit the chosen field.
 * Changing a field or proposal clears the cells that depend on it. Clicking the value cell opens a
 * condition editor or a constant-value picker, depending on the proposal, and closedCallBack
 * writes the answer back into the focused default row. Saving is refused for duplicate names, and
 * preset default rows cannot be deleted or moved.
 */
package kd.tmc.psd.formplugin.payorticketrule;

import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.psd.business.service.paysche.helper.PaymentRuleHelper;
import kd.tmc.psd.common.enums.DefaultProposalEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>付款单规则编辑插件</p>
 */
public class PaymentRuleEdit extends AbstractBasePlugIn implements ClickListener, BeforeF7SelectListener {

    /**
     * Schedule-bill properties whose default rows are preset. beforeDoOperation also uses this
     * array's length as the index of the first non-preset row, so the preset rows are expected at
     * indexes 0 to 2.
     */
    private static final String[] PRESET_FIELD = PaymentRuleHelper.PRESET_FIELD;

    /**
     * 注册按钮监听
     *
     * @param e 事件对象
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("defaultsettletype", "evaldesc");
        this.getView().getFormShowParameter().setListentimerElapsed(Boolean.TRUE);
        BasedataEdit ruleField = this.getControl("erulefield");
        // This plugin's beforeF7Select narrows the lookups of both the rule field and the
        // proposal.
        ruleField.addBeforeF7SelectListener(this);
        BasedataEdit proposal = this.getControl("eproposal");
        proposal.addBeforeF7SelectListener(this);
        // The organization lookup gets its own lambda listener instead of going through
        // beforeF7Select.
        ruleOrgF7Filter();
    }


    /**
     * 属性值更新监听
     *
     * @param e 属性更新事件
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        ChangeData[] valueSet = e.getChangeSet();
        Object newValue = valueSet[0].getNewValue();
        IDataModel model = this.getModel();
        // The row index is taken before the switch, so the clearing below acts on the focused
        // default row.
        int defIdx = model.getEntryCurrentRowIndex("defaultentry");
        switch (propName) {
            case "ruleorg":
                DynamicObject org = (DynamicObject) newValue;
                // Clearing the organization removes the focused organization row entirely.
                if (org == null || EmptyUtil.isEmpty(org)) {
                    int index = this.getModel().getEntryCurrentRowIndex("entryentity");
                    this.getModel().deleteEntryRow("entryentity", index);
                }
                break;
            case "erulefield":
                // There is no break here. After the proposal is cleared, control falls into the
                // eproposal case, so the value, its description and its condition are cleared too.
                // Changing only the proposal clears just those three.
                model.setValue("eproposal", null, defIdx);
            case "eproposal":
                model.setValue("evaldesc", null, defIdx);
                model.setValue("evalcondition_tag", null, defIdx);
                model.setValue("eval", null, defIdx);
                break;
        }
    }

    /**
     * 规则组织过滤，排除已选组织
     */
    private void ruleOrgF7Filter(){
        BasedataEdit orgF7 = this.getControl("ruleorg");
        orgF7.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            DynamicObjectCollection entries = this.getModel().getEntryEntity("entryentity");
            // Collects the ids of organizations already used in rows. The not in filter then hides
            // them, so no organization can be chosen twice; an empty list still goes into the
            // filter.
            List<Long> orgIds = entries.stream().filter(o -> EmptyUtil.isNoEmpty(o.getDynamicObject("ruleorg")))
                    .map(o -> o.getDynamicObject("ruleorg").getLong("id")).collect(Collectors.toList());
            QFilter qFilter = new QFilter("id","not in",orgIds);
            ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            showParameter.setCustomParam("orgFuncId", "08");
            showParameter.getListFilterParameter().getQFilters().add(qFilter);
        });
    }


    /**
     * 数据绑定事件
     *
     * @param e 数据绑定事件
     */
    @Override
    public void afterBindData(EventObject e) {
        // When the loaded rule has no default rows at all, PaymentRuleHelper fills them in, and
        // the grid is refreshed so they appear.
        DynamicObject entity = this.getModel().getDataEntity(true);
        if (EmptyUtil.isEmpty(entity.getDynamicObjectCollection("defaultentry"))){
            PaymentRuleHelper.initDefaultEntry(entity);
            this.getView().updateView("defaultentry");
        }
    }

    /**
     * 操作之前进行处理
     *
     * @param args 操作事件参数
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate)args.getSource();
        String opKey = operate.getOperateKey();
        if (StringUtils.equals(opKey, "save")) {
            // 验证规则名称是否存在
            String name = ((ILocaleString) this.getModel().getValue("name")).getLocaleValue();
            QFilter nameFilter = new QFilter("name", "=", name);
            Object pkValue = this.getModel().getDataEntity().getPkValue();
            QFilter idQf = new QFilter("id", "!=", pkValue);
            Boolean isExist = QueryServiceHelper.exists("psd_payment_rule", new QFilter[]{nameFilter, idQf});
            if (isExist) {
                this.getView().showTipNotification(ResManager.loadKDString("规则名称已被使用，请检查。",
                    "PaymentRuleEdit_2", "tmc-psd-formplugin", new Object[0]));
                // Cancelling stops the save; the tip above explains why.
                args.setCancel(Boolean.TRUE);
            }
        } else if (StringUtils.equalsAny(opKey, "deletvaleentry", "movevalentryup", "movevalentrydown")) {
            IDataModel model = this.getModel();
            int idx = model.getEntryCurrentRowIndex("defaultentry");
            // The check uses the focused default row, which the delete and move operations act on.
            DynamicObject ruleField = (DynamicObject) model.getValue("erulefield", idx);
            // 预置字段判断
            boolean isRefused = EmptyUtil.isNoEmpty(ruleField) &&
                StringUtils.equalsAny(ruleField.getString("schebillprop"), PRESET_FIELD);
            // 预置字段后的第一行不能上移
            isRefused = isRefused || "movevalentryup".equals(opKey) && idx == PRESET_FIELD.length;
            // Example: with three preset fields, moving the row at index 3 up would place it among
            // the presets, so that move is refused even though its own field is not preset.
            if (isRefused) {
                this.getView().showTipNotification(
                    ResManager.loadKDString("预置单据字段不能删除或调整顺序。",
                    "PaymentRuleEdit_3", "tmc-psd-formplugin", new Object[0]));
                args.setCancel(true);
            }
        }
    }

    /**
     *
     * 获取实体名
     *
     * @return string
     */
    protected String getDataEntityName() {
        return this.getModel().getDataEntityType().getName();
    }

    /**
     * 权限ID，对应权限控制中的权限ID
     *
     * @return String
     */
    protected String getPermissionItem() {
        return "47156aff000000ac";
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String name = event.getProperty().getName();
        IDataModel model = this.getModel();
        if ("erulefield".equals(name)) {
            // Ids of rule fields already used in default rows; they are excluded from the lookup
            // so each field appears only once.
            Set<Long> ruleFieldIds = model.getDataEntity(true)
                .getDynamicObjectCollection("defaultentry")
                .stream().filter(t -> Objects.nonNull(t.getDynamicObject("erulefield")))
                .map(t -> t.getDynamicObject("erulefield").getLong("id"))
                .collect(Collectors.toSet());
            ListShowParameter parameter = (ListShowParameter)event.getFormShowParameter();
            List<QFilter> qFilters = parameter.getListFilterParameter().getQFilters();
            if (EmptyUtil.isNoEmpty(ruleFieldIds)) {
                qFilters.add(new QFilter("id", "not in", ruleFieldIds));
            }
            // 只能选择基础资料和下拉字段
            MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType("psd_schedulebill");
            // Collects every psd_schedulebill property that is neither base data nor a combo.
            // Filtering schebillprop against these names leaves only lookup rows bound to base
            // data or combo properties.
            Set<String> nonField = mainEntityType.getProperties().stream()
                .filter(t -> !(t instanceof BasedataProp || t instanceof ComboProp))
                .map(IMetadata::getName).collect(Collectors.toSet());
            if (EmptyUtil.isNoEmpty(nonField)) {
                qFilters.add(new QFilter("schebillprop", "not in", nonField));
            }
        } else if ("eproposal".equals(name)) {
            int idx = model.getEntryCurrentRowIndex("defaultentry");
            DynamicObject ruleField = (DynamicObject) model.getValue("erulefield", idx);
            // Without a chosen rule field, the proposal list is left unfiltered.
            if (EmptyUtil.isNoEmpty(ruleField)) {
                // Restricts proposals to the numbers that DefaultProposalEnum lists for the
                // field's schebillprop.
                List<String> proposalList = DefaultProposalEnum.getProposalByField(ruleField.getString("schebillprop"))
                    .stream().map(DefaultProposalEnum::getValue).collect(Collectors.toList());
                ListShowParameter parameter = (ListShowParameter)event.getFormShowParameter();
                List<QFilter> qFilters = parameter.getListFilterParameter().getQFilters();
                qFilters.add(new QFilter("number", "in", proposalList));
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        if (evt.getSource() instanceof Control) {
            String key = ((Control)evt.getSource()).getKey();
            if ("evaldesc".equals(key)) {
                this.showDefValForm();
            }
        }
    }

    /**
     * 展示默认值选项
     */
    private void showDefValForm() {
        IDataModel model = this.getModel();
        int idx = model.getEntryCurrentRowIndex("defaultentry");
        DynamicObject proposal = (DynamicObject)model.getValue("eproposal", idx);
        // Nothing opens until a proposal and a rule field are chosen.
        if (EmptyUtil.isEmpty(proposal)) {
            return;
        }
        String pro = proposal.getString("number");
        DynamicObject ruleField = (DynamicObject) model.getValue("erulefield", idx);
        if (EmptyUtil.isEmpty(ruleField)) {
            return;
        }
        String field = ruleField.getString("schebillprop");
        MainEntityType entityType = MetadataServiceHelper.getDataEntityType("psd_schedulebill");
        DynamicProperty property = entityType.getProperty(field);
        // Only combo and base data properties have a value dialog; for any other kind the click
        // does nothing.
        if (!(property instanceof ComboProp) && !(property instanceof BasedataProp)) {
            return;
        }
        boolean isCombo = property instanceof ComboProp;
        // A combo's options live on psd_schedulebill itself. A base data field's values come from
        // the entity the field points to, which getFieldEntity resolves.
        String billNum = isCombo ?
            "psd_schedulebill" :
            this.getFieldEntity(property);
        if (EmptyUtil.isBlank(billNum)) {
            return;
        }
        // 这里固定值和条件还是不一样的
        if (DefaultProposalEnum.CONDITION.getValue().equals(pro)) {
            // A condition proposal opens psd_paymentcondval modally with the row's stored
            // condition, the bill and the field. Its answer comes back under action id
            // evalcondition.
            Object conditionJson = model.getValue("evalcondition_tag", idx);
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("psd_paymentcondval");
            parameter.getCustomParams().put("evalcondition_tag", conditionJson);
            parameter.getCustomParams().put("billnumber", billNum);
            parameter.getCustomParams().put("billfield", field);
            parameter.setCloseCallBack(new CloseCallBack(this, "evalcondition"));
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            this.getView().showForm(parameter);
        } else if (DefaultProposalEnum.CONST.getValue().equals(pro)) {
            // The action id records the return shape: eval for a caption/value pair from a combo,
            // evaldesc for selected list rows from base data.
            String actionId = isCombo ? "eval": "evaldesc";
            String value = (String)model.getValue("eval", idx);
            FormShowParameter parameter = PaymentRuleHelper.makeDefaultValFormParam(
                isCombo, billNum, field, value);
            parameter.setCloseCallBack(new CloseCallBack(this, actionId));
            this.getView().showForm(parameter);
        }
    }

    /**
     * 获取字段绑定实体
     *
     * @param property 属性
     * @return 实体标识
     */
    private String getFieldEntity(DynamicProperty property) {
        String entityNumber = null;
        // An acctbank item-class property maps to psd_defaultaccount. Any other base data property
        // returns its base entity id. Anything else returns null, which showDefValForm treats as
        // blank, and it then stops.
        if (property instanceof ItemClassProp && "acctbank".equals(property.getName())) {
            entityNumber = "psd_defaultaccount";
        } else if (property instanceof BasedataProp) {
            entityNumber = ((BasedataProp)property).getBaseEntityId();
        }
        return entityNumber;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent args) {
        super.closedCallBack(args);
        IDataModel model = this.getModel();
        String actionId = args.getActionId();
        Object data = args.getReturnData();
        if ("evalcondition".equals(actionId) && null != data) {
            // Index 0 is the readable description and index 1 the serialized condition rows; both
            // go into the focused default row.
            String[] returnData = (String[])data;
            int row = model.getEntryCurrentRowIndex("defaultentry");
            model.setValue("evaldesc", returnData[0], row);
            // 条件逻辑
            model.setValue("evalcondition_tag", returnData[1], row);
        } else if ("evaldesc".equals(actionId) && data instanceof ListSelectedRowCollection) {
            ListSelectedRowCollection list = (ListSelectedRowCollection)data;
            if (!list.isEmpty()) {
                // Only the first selected row is used: its name is displayed and its primary key
                // is stored as text in eval.
                ListSelectedRow row = list.get(0);
                int idx = model.getEntryCurrentRowIndex("defaultentry");
                model.setValue("evaldesc", row.getName(), idx);
                model.setValue("eval", row.getPrimaryKeyValue().toString(), idx);
            }
        } else if ("eval".equals(actionId) && null != data) {
            // A caption/value pair from the combo picker; the caption is displayed and the value
            // is stored in eval.
            String[] returnData = (String[])data;
            int idx = model.getEntryCurrentRowIndex("defaultentry");
            model.setValue("evaldesc", returnData[0], idx);
            model.setValue("eval", returnData[1], idx);
        }
    }
}
