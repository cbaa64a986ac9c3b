/*
 * Base for the handlers of a schedule calculation page: each handler holds the page plugin,
 * reaches the model, view and summary through it, and reacts to changes in row amounts.
 */
package kd.tmc.psd.business.service.paysche.controller;

import java.math.BigDecimal;

import kd.tmc.psd.formplugin.payscheprocessor.calc.PayScheCalcBasePlugin;

/**
 * 排款计算页面的处理器基类，T为汇总数据
 */
public abstract class PayScheCalcBaseHandler<T> {
    protected final PayScheCalcBasePlugin<T> plugin;

    protected PayScheCalcBaseHandler(PayScheCalcBasePlugin<T> plugin) {
        this.plugin = plugin;
    }

    /** 排款行金额改变：更新该行并刷新汇总 */
    public abstract void updateApplyAmt(long id, BigDecimal applyAmt);
}
