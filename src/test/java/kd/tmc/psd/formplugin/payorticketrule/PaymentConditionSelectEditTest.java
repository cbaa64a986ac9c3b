/*
 * Tests the psd_paymentcondval dialog, which is opened with a bill number and a bill field and
 * edits rows that each hold a condition and a value. open() returns the output of the open command
 * followed by the output of the extra script lines. The field argument is spliced into the same
 * command text, so it can carry further parameters such as evalcondition_tag.
 */
package kd.tmc.psd.formplugin.payorticketrule;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.bos.host.FormHost;

class PaymentConditionSelectEditTest {
    private final FormHost h = new FormHost();

    private String open(String bill, String field, String... lines) {
        return h.run("open psd_paymentcondval billnumber=" + bill + " billfield=" + field) + h.run(lines);
    }

    private Object val(String key, int row) {
        return h.current().getModel().getValue(key, row);
    }

    @Test
    void rowsRebuiltFromTag() {
        // The tag holds two JSON rows, and the dialog must rebuild one entry row per element,
        // copying conditiondesc, val and valdesc.
        open("psd_schedulebill", "paymentchannel evalcondition_tag=[{\"conditiondesc\":\"c\",\"val\":\"bei\"},{\"valdesc\":\"B\"}]");
        assertEquals("psd_schedulebill", h.current().getModel().getValue("billnumber"));
        assertEquals(2, h.current().getModel().getEntryEntity("entryentity").size());
        assertEquals("c bei B", val("conditiondesc", 0) + " " + val("val", 0) + " " + val("valdesc", 1));
    }

    @Test
    void conditionStoredCutOrCleared() {
        open("psd_schedulebill", "org", "click conditiondesc 0", "return {\"exprTran\":\"结算方式 = 电汇\"}");
        assertEquals("结算方式 = 电汇", val("conditiondesc", 0));
        assertEquals("{\"exprTran\":\"结算方式 = 电汇\"}", val("condition_tag", 0));
        // A 260-character expression is expected to be cut to 249 characters in the description.
        h.run("click conditiondesc 0", "return {\"exprTran\":\"" + "x".repeat(260) + "\"}");
        assertEquals(249, val("conditiondesc", 0).toString().length());
        // A bare return with no data must clear both the description and the stored tag.
        h.run("click conditiondesc 0", "return");
        assertEquals("", val("conditiondesc", 0) + "" + val("condition_tag", 0));
    }

    @Test
    void valueFromComboOrLookup() {
        // For a combo field, the value dialog lists items, and double-clicking row 2 gives caption
        // 柜台 and value counter.
        open("psd_schedulebill", "paymentchannel", "click valdesc 0", "dblclick entryentity 2");
        assertEquals("柜台 counter", val("valdesc", 0) + " " + val("val", 0));
        h.run("close", "insert bd_settlementtype {\"id\":1,\"name\":\"电汇\"}");
        // For a base-data bill, picking record 1 stores its name as the description and its id as
        // the value.
        open("bd_settlementtype", "settletype", "click valdesc 0", "pick 1");
        assertEquals("电汇 1", val("valdesc", 0) + " " + val("val", 0));
    }

    @Test
    void okReturnsDescriptionsAndRows() {
        open("bd_settlementtype", "settletype", "set valdesc A 0", "op newentry", "set valdesc B 1", "op ok");
        String[] r = (String[]) h.lastReturned();
        assertEquals("A/B", r[0]);
        assertTrue(r[1].contains("\"valdesc\":\"B\""));
        // An over-long joined description is cut: 120 characters become the first 95 followed by
        // three dots.
        open("x", "y", "set valdesc " + "v".repeat(120) + " 0", "op ok");
        assertEquals("v".repeat(95) + "...", ((String[]) h.lastReturned())[0]);
    }
}
