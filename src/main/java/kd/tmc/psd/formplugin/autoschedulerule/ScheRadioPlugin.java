/*
 * Edits two percentages, schedraftradio and scheradio, that the opening form passes in as custom
 * params, and returns them to that form when OK is clicked. afterCreateNewData loads both values
 * and writes their null-tolerant sum into scheduleradio. propertyChanged resets an edited value to
 * 0 if scheduleradio is above 100. When the onekeysche param is on, it also warns unless one value
 * is 0 and the other is 0 or 100. beforeClick repeats that rule through isFullCashOrBill and
 * cancels OK, so click only returns values that pass.
 */
package kd.tmc.psd.formplugin.autoschedulerule;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.psd.common.untils.StringUtils;

/**
 * @Description: 设置排款排票比例界面插件
 */
public class ScheRadioPlugin extends AbstractFormPlugin {

    /**
     * 确定按钮
     */
    private static final String BTN_OK= "btnok";

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Both buttons get listeners, but beforeClick and click only act on btnok.
        this.addClickListeners(BTN_OK, "btncancel");
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        FormShowParameter fsp = this.getView().getFormShowParameter();
        // The opener must send BigDecimal values under these keys, or the cast fails; either one
        // may be absent and so null.
        BigDecimal scheDraftRadio = (BigDecimal) fsp.getCustomParam("schedraftradiosaveflag");
        BigDecimal scheRadio = (BigDecimal) fsp.getCustomParam("scheradiosaveflag");
        this.getModel().setValue("schedraftradio", scheDraftRadio);
        this.getModel().setValue("scheradio", scheRadio);
        // A missing value counts as zero: 30 and null give 30, and two nulls leave 0.
        BigDecimal total = BigDecimal.ZERO;
        if ((null != scheRadio) && (null != scheDraftRadio)) {
            total = scheRadio.add(scheDraftRadio);
        } else if ((null != scheRadio) && (null == scheDraftRadio)) {
            total = scheRadio;
        } else if ((null == scheRadio) && null != scheDraftRadio) {
            total = scheDraftRadio;
        }
        this.getModel().setValue("scheduleradio",total);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        String fieldKey = evt.getProperty().getName();
        ChangeData[] changeData = evt.getChangeSet();
        Object newValue = changeData[0].getNewValue();
        Object oldValue = changeData[0].getOldValue();
        // This is a reference comparison, so only the same object or two nulls return early; equal
        // BigDecimals held in different instances still go on to the checks.
        if (newValue == oldValue) {
            return;
        }
        switch (fieldKey) {
            case "schedraftradio":
            case "scheradio":
                // The form keeps scheduleradio as the sum of both fields, so it holds the new total;
                // above 100, the edited field is set to 0 and the one-key checks are skipped.
                if (Constants.ONE_HUNDRED.compareTo(this.getModel().getDataEntity().getBigDecimal("scheduleradio")) < 0) {
                    this.getView().showTipNotification(ResManager.loadKDString("排票比例和排款比例之和应小于等于100%。",
                            "ScheRadioPlugin_1","tmc-psd-formplugin",new Object[0]));
                    this.getModel().setValue(fieldKey, 0);
                    return;
                }
                BigDecimal scheDraftRadio = this.getModel().getDataEntity().getBigDecimal("schedraftradio");
                BigDecimal scheRadio = this.getModel().getDataEntity().getBigDecimal("scheradio");
                // 判断是否一键自动排程
                FormShowParameter fsp = this.getView().getFormShowParameter();
                boolean oneSchedule = false;
                String oneScheduleStr = (String) fsp.getCustomParam("onekeysche");
                // Only the exact lowercase text "true" turns the mode on here, whereas beforeClick
                // uses Boolean.parseBoolean, which ignores case.
                if (StringUtils.isNotEmpty(oneScheduleStr) && "true".equals(oneScheduleStr)) {
                    oneSchedule = true;
                }
                if (oneSchedule) {
                    // These checks only show a tip and leave the values unchanged; OK is blocked
                    // later by beforeClick. Example: draft 40 with scheRadio 0 passes this check
                    // and fails the next one.
                    if (scheDraftRadio.compareTo(BigDecimal.ZERO) != 0 && scheRadio.compareTo(BigDecimal.ZERO) != 0) {
                        this.getView().showTipNotification(ResManager.loadKDString("支持一键自动排程，只允许全额排款或全额排票！",
                                "ScheRadioPlugin_2", "tmc-psd-formplugin",new Object[0]));
                        return;
                    }
                    if (scheDraftRadio.compareTo(BigDecimal.ZERO) != 0 && scheDraftRadio.compareTo(Constants.ONE_HUNDRED) != 0) {
                        this.getView().showTipNotification(ResManager.loadKDString("支持一键自动排程，只允许全额排款或全额排票！",
                                "ScheRadioPlugin_2", "tmc-psd-formplugin",new Object[0]));
                        return;
                    }
                    if (scheRadio.compareTo(BigDecimal.ZERO) != 0 && scheRadio.compareTo(Constants.ONE_HUNDRED) != 0) {
                        this.getView().showTipNotification(ResManager.loadKDString("支持一键自动排程，只允许全额排款或全额排票！",
                                "ScheRadioPlugin_2", "tmc-psd-formplugin",new Object[0]));
                        return;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs for every click; setting cancel on btnok stops the OK handling in click, so nothing is
     * returned to the parent.
     */
    public void beforeClick(BeforeClickEvent evt) {
        Control source = (Control) evt.getSource();
        if (BTN_OK.equals(source.getKey())) {
            FormShowParameter parentParams = this.getView().getFormShowParameter();
            String oneSchedule = (String) parentParams.getCustomParam("onekeysche");
            // parseBoolean(null) is false, so a missing onekeysche param skips the check.
            if (Boolean.parseBoolean(oneSchedule) && !isFullCashOrBill()) {
                this.getView().showTipNotification(ResManager.loadKDString("一键自动排程时，仅支持全额100%排款或全额100%排票，请重新确认排程比例。",
                        "ScheRadioPlugin_5","tmc-psd-formplugin",new Object[0]));
                evt.setCancel(true);
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if (BTN_OK.equals(key)) {
            // Uses the same keys that afterCreateNewData reads on open.
            Map<String, Object> data = new HashMap<> (10);
            BigDecimal scheDraftRadio = this.getModel().getDataEntity().getBigDecimal("schedraftradio");
            BigDecimal scheRadio = this.getModel().getDataEntity().getBigDecimal("scheradio");
            data.put("schedraftradiosaveflag",scheDraftRadio);
            data.put("scheradiosaveflag",scheRadio);
            this.getView().returnDataToParent(data);
            this.getView().close();
        }
    }

    /**
     * 确定全额排款或全额排票
     */
    private boolean isFullCashOrBill() {
        // Passes only when at most one value is nonzero and that one equals Constants.ONE_HUNDRED:
        // both zero passes, while two nonzero values or a draft of 50 fail.
        DynamicObject dataEntity = this.getModel().getDataEntity();
        BigDecimal scheDraftRadio = dataEntity.getBigDecimal("schedraftradio");
        BigDecimal scheRadio = dataEntity.getBigDecimal("scheradio");
        // 比例只能为0%或100%
        if (scheDraftRadio.compareTo(BigDecimal.ZERO) != 0 && scheRadio.compareTo(BigDecimal.ZERO) != 0) {
            return false;
        }
        if (scheDraftRadio.compareTo(BigDecimal.ZERO) != 0 && scheDraftRadio.compareTo(Constants.ONE_HUNDRED) != 0) {
            return false;
        }
        return scheRadio.compareTo(BigDecimal.ZERO) == 0 || scheRadio.compareTo(Constants.ONE_HUNDRED) == 0;
    }
}
