/*
 * Checks that the condition grid opened from row 0 of psd_paymentcondval lists its six configured
 * filter columns in this order.
 */
package kd.tmc.psd.formplugin.payorticketrule;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.bos.host.FormHost;

class PaymentselectConditionTest {
    @Test
    void keepsConfiguredColumns() {
        FormHost h = new FormHost();
        h.run("open psd_paymentcondval billnumber=psd_schedulebill billfield=org");
        h.run("click conditiondesc 0");
        assertTrue(h.run("show").contains(
            "filter columns: org.number | settletype.number | paymentchannel | acctbank.number | amount | expectdate\n"));
    }
}
