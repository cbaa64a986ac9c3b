/*
 * Immutable summary for the split page, holding four amounts set once in the constructor. The
 * split handler passes the original amount as both balance and billAmt, the total of the split
 * rows as scheAmt, and their difference as splitBalance. A split is accepted only when
 * splitBalance is zero.
 */
package kd.tmc.psd.business.service.paysche.data.sum;

import java.math.BigDecimal;

/**
 * 拆分页面汇总数据
 */
public class PayScheSplitSumData {
    private final BigDecimal balance;
    private final BigDecimal scheAmt;
    private final BigDecimal billAmt;
    private final BigDecimal splitBalance;

    public PayScheSplitSumData(BigDecimal balance, BigDecimal scheAmt, BigDecimal billAmt, BigDecimal splitBalance) {
        this.balance = balance;
        this.scheAmt = scheAmt;
        this.billAmt = billAmt;
        this.splitBalance = splitBalance;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public BigDecimal getScheAmt() {
        return scheAmt;
    }

    public BigDecimal getBillAmt() {
        return billAmt;
    }

    public BigDecimal getSplitBalance() {
        return splitBalance;
    }
}
