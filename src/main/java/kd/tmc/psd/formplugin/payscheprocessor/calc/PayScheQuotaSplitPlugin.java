/*
 * Dialog that asks for a single-payment limit and, on btnok, returns it to the opening page and
 * closes. An empty or non-positive limit shows a tip and keeps the dialog open.
 */
package kd.tmc.psd.formplugin.payscheprocessor.calc;

import java.math.BigDecimal;
import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * @description: 定额拆分界面，确定时返回单笔限额
 */
public class PayScheQuotaSplitPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("btnok");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        BigDecimal singleLimit = (BigDecimal) this.getModel().getValue("singlelimit");
        // Zero is refused along with negatives; e.g. 0.00 compares equal to zero and fails.
        if (singleLimit == null || singleLimit.compareTo(BigDecimal.ZERO) <= 0) {
            this.getView().showTipNotification(ResManager.loadKDString("单笔限额必须大于0。", "PayScheQuotaSplitPlugin_1", "tmc-psd-formplugin"));
            return;
        }
        this.getView().returnDataToParent(singleLimit);
        this.getView().close();
    }
}
