/*
 * Edits a default payment account setting: header fields accounttype, org, currency, effectreason
 * and the account picker, plus entryentity rows whose columns follow the effectreason
 * multi-select. initView before binding, and the effectreason branch of propertyChanged, both turn
 * the selected reasons into column keys through getMulComboPropValues and resetEffectReason,
 * showing selected columns and hiding the rest. Changing an existing accounttype stores the old
 * and new values in the page cache and asks for confirmation. confirmCallBack then either applies
 * the change (retitle account, reset effectreason, clear rows) or puts back the old value. The
 * account F7 is filtered by org, account type and currency each time it opens.
 */
package kd.tmc.psd.formplugin.defaultacc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.MulComboProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulComboEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.psd.common.enums.DefaultAccountTypeEnum;
import kd.tmc.psd.common.enums.EffectReasonEnum;
import kd.tmc.psd.common.untils.StringUtils;

/**
 * 描述：付款默认账户设置编辑页面插件
 */
public class DefaultAccountSetEdit extends AbstractBasePlugIn {

    /**
     * Page cache keys that carry the accounttype values from the prompt to confirmCallBack, which
     * only receives the callback id and the result.
     */
    private static final String CACHE_KEY_F7_OLD_VALUE = "CACHE_KEY_F7_OLD_VALUE";
    private static final String CACHE_KEY_F7_NEW_VALUE = "CACHE_KEY_F7_NEW_VALUE";

    @Override
    public void registerListener(EventObject e) {
        // Only the listener is attached here; the filter is built inside it each time the F7
        // opens, so it uses the org, type and currency current at that moment.
        super.registerListener(e);
        // 账户F7过滤
        bankAccF7Filter();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        ChangeData[] changeSet = e.getChangeSet();
        if ("accounttype".equals(name)) {
            // 账户类型修改，确认后清空分录数据
            Object oldValue = changeSet[0].getOldValue();
            Object newValue = changeSet[0].getNewValue();
            // 避免新增页面，账户类型默认变化该处理提示弹框
            if (oldValue != null) {
                // 操作缓存数据
                getPageCache().put(CACHE_KEY_F7_OLD_VALUE, oldValue.toString());
                // The cache holds strings, so the restored or applied value is the string form of
                // the enum value.
                getPageCache().put(CACHE_KEY_F7_NEW_VALUE, newValue.toString());
                // 弹出确认框
                this.getView().showConfirm(ResManager.loadKDString("修改账户类型将清空分录数据，是否继续？",
                        "DefaultAccountSetEdit_1", "tmc-psd-formplugin", new Object[0]), MessageBoxOptions.YesNo, ConfirmTypes.Default,
                        new ConfirmCallBackListener(name, this));
            }
        } else if ("org".equals(name) || "currency".equals(name)) {
            // 当组织或币种变化时，账户选择信息清空
            this.getModel().setValue("account", null);
        } else if ("effectreason".equals(name)) {
            Object newValue = changeSet[0].getNewValue();
            if (newValue == null) {
                // When every reason is deselected, only the banktype and currency keys are hidden;
                // other columns and their row values stay as they were.
                this.getView().setVisible(false, "banktype", "currency");
            } else {
                // The multi-select value is a comma-joined string; it is copied into an ArrayList
                // because Arrays.asList is fixed-size and resetEffectReason removes and adds
                // items.
                String[] effectReasonArr = newValue.toString().split(",");
                List<String> effectReasonArrList = new ArrayList<>(Arrays.asList(effectReasonArr));
                // 存在银行分类字段特殊处理
                resetEffectReason(effectReasonArrList);
                List<String> values = getMulComboPropValues();
                for (String value : values) {
                    if (EffectReasonEnum.ORG.getValue().equals(value)) {
                        continue;
                    }
                    if (effectReasonArrList.contains(value)) {
                        getView().setVisible(true, value);
                    } else {
                        // Every row's value in a hidden column is cleared: with 3 rows,
                        // setValue(value, null, i) runs for i = 0..2, so deselected reasons keep
                        // no data.
                        getView().setVisible(false, value);
                        // 将对应内容清空
                        DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
                        for (int i = 0; i < entryEntity.size(); i++) {
                            getModel().setValue(value, null, i);
                        }
                    }
                }
            }
        }

        // Runs after the if chain for every change; a usebusiness change resets accounttype to the
        // bank value.
        switch (name) {
            case "usebusiness":
                // 业务字段变化后，账户类型默认为银行账户
                getModel().setValue("accounttype", DefaultAccountTypeEnum.BANK.getValue());
                break;
            default:
                break;
        }
    }

    // 存在银行分类字段特殊处理
    private void resetEffectReason(List<String> effectReasonArrList) {
        // Swaps the bank-category reason value for the "banktype" column key, the same renaming
        // that getMulComboPropValues applies, so the contains() checks compare like with like.
        String removeReason = "";
        for (String effectReason : effectReasonArrList) {
            if (EffectReasonEnum.BANKCATEGORY.getValue().equals(effectReason)) {
                removeReason = effectReason;
            }
        }
        if (StringUtils.isNotEmpty(removeReason)) {
            effectReasonArrList.remove(removeReason);
            effectReasonArrList.add("banktype");
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 显示隐藏内容初始化
        initView();
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        // 账户类型变化弹框处理
        if ("accounttype".equals(callBackId)) {
            // Any result other than Yes, including closing the box, restores the cached old value.
            if (MessageBoxResult.Yes.equals(result)) {
                // 账户类型变化后处理
                accountTypeChangeEvent(getPageCache().get(CACHE_KEY_F7_NEW_VALUE));
            } else {
                // 还原账户类型数据
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(),
                        "accounttype", getPageCache().get(CACHE_KEY_F7_OLD_VALUE));
            }
        }
    }

    // 显示隐藏内容初始化
    private void initView() {
        Object accountType = this.getModel().getValue("accounttype");
        Object effectReason = this.getModel().getValue("effectreason");
        List<String> values = getMulComboPropValues();
        // Hides every mapped column first, so a column stays visible only if the second loop finds
        // it in the selected reasons.
        for (String value : values) {
            this.getView().setVisible(false, value);
        }
        // effectreason must be non-null here, since its string form is split with no null check.
        String[] effectReasonArr = effectReason.toString().split(",");
        List<String> effectReasonArrList = new ArrayList<>(Arrays.asList(effectReasonArr));
        // 存在银行分类字段特殊处理
        resetEffectReason(effectReasonArrList);
        for (String value : values) {
            // 组织不需要处理
            if (EffectReasonEnum.ORG.getValue().equals(value)) {
                continue;
            }
            if (effectReasonArrList.contains(value)) {
                getView().setVisible(true, value);
            } else {
                getView().setVisible(false, value);
            }
        }
        setAccountTypeTitle(accountType);
    }

    /**
     * Reads the combo items from the effectreason field metadata and turns them into entry column
     * keys: ORG is dropped, and bank-category becomes "banktype". Because of this, the visibility
     * loops never touch an org column.
     */
    private List<String> getMulComboPropValues() {
        MulComboEdit mulComboEdit = this.getControl("effectreason");
        MulComboProp mulComboProp = (MulComboProp) mulComboEdit.getDesenPropByEntry();
        List<ValueMapItem> valueMapItems = mulComboProp.getComboItems();
        List<String> values = new ArrayList<>(10);
        for (ValueMapItem valueMapItem : valueMapItems) {
            String value = valueMapItem.getValue();
            // 组织不需要处理
            if (EffectReasonEnum.ORG.getValue().equals(value)) {
                continue;
            }
            if (EffectReasonEnum.BANKCATEGORY.getValue().equals(value)) {
                value = "banktype";
            }
            values.add(value);
        }
        return values;
    }

    // 账户标题变化
    private void setAccountTypeTitle(Object accountType) {
        // Captions the account picker with the enum name; a virtual type shows the bank caption,
        // and a null or unknown type leaves the caption unchanged.
        BasedataEdit control = this.getControl("account");
        if (accountType != null) {
            DefaultAccountTypeEnum defaultAccountTypeEnum = DefaultAccountTypeEnum.get(accountType.toString());
            // 虚拟账户当做银行账户处理
            if (DefaultAccountTypeEnum.VIRTUAL.getValue().equals(accountType.toString())) {
                defaultAccountTypeEnum = DefaultAccountTypeEnum.BANK;
            }
            if (defaultAccountTypeEnum != null) {
                control.setCaption(new LocaleString(defaultAccountTypeEnum.getName()));
            }
        }
    }

    // 账户类型改变后处理事件
    private void accountTypeChangeEvent(String newValue) {
        // 标题变化
        setAccountTypeTitle(newValue);
        // 账户类型变化时，影响原因默认为组织，分录清空
        getModel().setValue("effectreason", EffectReasonEnum.ORG.getValue());
        // Deletes every entry row, since their columns depended on the old account type.
        getModel().deleteEntryData("entryentity");
        // Any non-bank type, including virtual, hides banktype; for the bank type this method
        // leaves its visibility as it was.
        if (!DefaultAccountTypeEnum.BANK.getValue().equals(newValue)) {
            getView().setVisible(false, "banktype");
        }
        // Refreshes the grid so the deleted rows disappear from the view.
        getView().updateView("entryentity");
    }

    private void bankAccF7Filter() {
        BasedataEdit bankAccF7 = this.getControl("account");
        bankAccF7.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();

            // 先选择组织，否则不允许选择账户
            Object value = getModel().getValue("org");
            // The filter below needs the org primary key, so opening the F7 is cancelled until an
            // org is chosen.
            if (value == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择组织",
                        "DefaultAccountSetEdit_0", "tmc-psd-formplugin", new Object[0]));
                beforeF7SelectEvent.setCancel(true);
                return;
            }

            // This enabled condition applies to every account type; each branch adds to it with
            // and().
            QFilter qFilter = new QFilter("enable", "=", "1");
            // 账户类型银行账户或者虚拟账户过滤启用、银企访问、账户状态、组织
            Object accountType = getModel().getValue("accounttype");
            if (DefaultAccountTypeEnum.BANK.getValue().equals(accountType) || DefaultAccountTypeEnum.VIRTUAL.getValue().equals(accountType)) {
                qFilter.and(new QFilter("acctstatus", "=", BankAcctStatusEnum.NORMAL.getValue()));
                qFilter.and(new QFilter("iselecpayment", "!=", "1"));
                // 组织控制全局和共享
                qFilter.and(BaseDataServiceHelper.getBaseDataFilter("bd_accountbanks", (Long) ((DynamicObject) value).getPkValue()));

                // 虚拟账户
                if (DefaultAccountTypeEnum.VIRTUAL.getValue().equals(accountType)) {
                    qFilter.and(new QFilter("isvirtual", "=", "1"));
                } else {
                    // 银行账户
                    qFilter.and(new QFilter("isvirtual", "=", "0"));
                }
            }
            // 其他账户类型过滤未关闭及开户组织
            else {
                // Other account types are matched on closestatus and directly on openorg.id, with
                // no base-data sharing filter.
                qFilter.and(new QFilter("closestatus", "=", "0"));
                qFilter.and(new QFilter(String.join(".", "openorg", "id"), "=", ((DynamicObject) value).getPkValue()));
            }

            // 币种
            DynamicObjectCollection currencyObj = (DynamicObjectCollection) getModel().getValue("currency");
            if (currencyObj != null && currencyObj.size() > 0) {
                // 币种id
                List<Object> currencyIdList = currencyObj.stream().map(i -> i.get("fbasedataid.id")).collect(Collectors.toList());
                QFilter currencyQFilter = new QFilter(String.join(".", "currency","fbasedataid.id"), "in", currencyIdList);
                qFilter.and(currencyQFilter);
            }
            // The list gets this single combined filter as its whole filter list.
            showParameter.getListFilterParameter().setQFilters(Collections.singletonList(qFilter));
        });
    }
}
