/*
 * Drives the psd_schedealbill list through cases for deleting a bill open elsewhere, starting a
 * schedule by dates or by period, following a link and presubmitting. run() builds a fresh host
 * seeded with org 1, currency 1 and bill 7 of org 1, runs each line and returns only the last
 * line's output. created() checks that psd_schebillcalc is current and loads the bill whose id
 * that form received as KEY_PROCESSOR_ID.
 */
package kd.tmc.psd.formplugin.payscheprocessor;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.FormHost;
import kd.bos.host.Store;

class PayScheProcessorListTest {

    private FormHost h;

    private String run(String... lines) {
        h = new FormHost();
        h.run("insert bos_org {\"id\":1,\"name\":\"O1\"}");
        h.run("insert bd_currency {\"id\":1,\"name\":\"CNY\"}");
        h.run("insert psd_schedealbill {\"id\":7,\"billno\":\"P7\",\"org\":1}");
        String out = "";
        for (String l : lines) {
            // Each pass overwrites out, so a message the test looks for must come from the final
            // script line.
            out = h.run(l);
        }
        return out;
    }

    private DynamicObject created() {
        assertEquals("psd_schebillcalc", h.current().getFormShowParameter().getFormId());
        return Store.get("psd_schedealbill", h.current().getFormShowParameter().getCustomParam("KEY_PROCESSOR_ID"));
    }

    @Test
    void deleteRefusedWhileOpen() {
        // Bill 7 is opened first, so deleting it from the list is refused with a note that P7 is
        // being edited, and the bill stays in the store.
        assertTrue(run("open psd_schedealbill pk=7", "list psd_schedealbill", "select 7", "op delete").contains("P7正在修改"));
        assertNotNull(Store.get("psd_schedealbill", 7L));
    }

    @Test
    void startByDates() {
        run("list psd_schedealbill", "op startschedule", "set currency 1", "set startdate 2024-01-01",
                "set enddate 2024-01-31", "click btnok");
        DynamicObject bill = created();
        assertEquals(1L, bill.getDynamicObject("org").getLong("id"));
        assertNotNull(bill.get("enddate"));
    }

    @Test
    void startByPeriod() {
        run("insert bos_appparameter {\"id\":2,\"appid\":\"psd\",\"orgid\":1,\"ontimesche\":true}",
                "insert psd_scheperiod {\"id\":3,\"name\":\"M1\"}", "list psd_schedealbill", "op startschedule",
                "set scheperiod 3", "set currency 1", "click btnok");
        assertEquals(3L, created().getDynamicObject("scheperiod").getLong("id"));
    }

    @Test
    void startRefusedWithoutCurrency() {
        // With company cleared and no currency set, ok is expected to report both errors, joined
        // by a semicolon.
        assertTrue(run("insert bos_appparameter {\"id\":2,\"appid\":\"psd\",\"orgid\":1}",
                "list psd_schedealbill", "op startschedule", "set company null", "set startdate 2024-01-01",
                "set enddate 2024-01-31", "click btnok").contains("请选择组织。;请选择币种"));
    }

    @Test
    void linkOpensProcessor() {
        run("list psd_schedealbill", "link billno 7");
        assertEquals(7L, created().getPkValue());
    }

    @Test
    void presubmitSubmits() {
        run("list psd_schedealbill", "select 7", "op presubmit");
        // presubmit is expected to move bill 7 to status B, after which submit reports success.
        assertEquals("B", Store.get("psd_schedealbill", 7L).getString("billstatus"));
        assertTrue(h.run("op submit").contains("提交成功"));
    }
}
