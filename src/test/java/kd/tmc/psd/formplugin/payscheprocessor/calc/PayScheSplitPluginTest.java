/*
 * Tests the psd_schesplit dialog, which splits one schedule entry of amount 250 into rows whose
 * amounts must use up the split balance. open() passes the entry as key_splitModelData JSON with
 * its id, scheNumber and applyAmt, together with processor info for org 1. amts() lists the row
 * amounts without trailing zeros, and cache() wraps the page cache of whichever view is current
 * when it is called.
 */
package kd.tmc.psd.formplugin.payscheprocessor.calc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.bos.form.PageCache;
import kd.bos.host.FormHost;

class PayScheSplitPluginTest {
    private final FormHost host = new FormHost();

    private void open() {
        host.run("open psd_schesplit key_splitModelData={\"id\":1888000000000000007,\"scheNumber\":\"S1\",\"applyAmt\":250}"
                + " KEY_PROCESSOR_INFO={\"orgId\":1}");
    }

    private Object val(String key) {
        return host.current().getModel().getValue(key);
    }

    private String amts() {
        return host.current().getModel().getEntryEntity("entryentity").stream()
                .map(r -> r.getBigDecimal("e_applyamt").stripTrailingZeros().toPlainString()).toList().toString();
    }

    private PageCache cache() {
        return new PageCache(host.current().getPageId());
    }

    @Test
    void opensFilledWithParentLocks() {
        // The lock is written under the view that is current before open, and it must still be
        // readable from the split view's cache afterwards.
        cache().put("draftbilllock", "L");
        open();
        assertEquals("S1", val("billno"));
        assertEquals(0, new BigDecimal(250).compareTo((BigDecimal) val("splitbalance")));
        assertEquals("[0]", amts());
        assertEquals("L", cache().get("draftbilllock"));
    }

    @Test
    void quotaSplitFillsAndInserts() {
        open();
        host.run("op openquotasplit");
        host.run("set singlelimit 100");
        host.run("click btnok");
        // Quota 100 on a balance of 250 fills the empty row with 100 and inserts rows of 100 and
        // 50, which brings the balance to 0, so a second quota split is refused.
        assertEquals("[100, 100, 50]", amts());
        assertEquals(0, ((BigDecimal) val("splitbalance")).signum());
        assertTrue(host.run("op openquotasplit").contains("拆分余额不足"));
    }

    @Test
    void addAndDeleteRows() {
        open();
        host.run("op addrow");
        host.run("op addrow");
        host.run("select entryentity 0,2");
        host.run("op deleterow");
        // Deleting rows 0 and 2 leaves the first added row, whose id is expected to be one above
        // the entry id that was passed in.
        assertEquals(1888000000000000008L, host.current().getModel().getEntryRowEntity("entryentity", 0).getLong("e_id"));
        assertEquals(1, host.current().getModel().getEntryEntity("entryentity").size());
    }

    @Test
    void deleteWithNothingSelected() {
        open();
        assertTrue(host.run("op deleterow").contains("请选择要删除的分录数据"));
    }

    @Test
    void returnsRowsAndLocks() {
        open();
        host.run("set e_applyamt 250 0");
        cache().put("draftbilllock", "M");
        host.run("op returndata");
        // With the full 250 on row 0 the balance is zero, so returndata hands back the rows as
        // JSON and keeps the lock set just before.
        assertTrue(String.valueOf(host.lastReturned()).contains("\"applyAmt\":250"));
        assertEquals("M", cache().get("draftbilllock"));
    }

    @Test
    void returnWithBalanceLeft() {
        open();
        // A balance of 250 is still left, so return is refused and nothing is handed back.
        assertTrue(host.run("op returndata").contains("拆分余额必须为0"));
        assertNull(host.lastReturned());
    }
}
