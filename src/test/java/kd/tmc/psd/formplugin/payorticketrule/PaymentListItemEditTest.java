/*
 * Checks the psd_paymentlistitem dialog, which lists the three combo items of a bill field and
 * returns the chosen caption and value, either through the ok button with a row selected or by a
 * double-click on a row.
 */
package kd.tmc.psd.formplugin.payorticketrule;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.bos.host.FormHost;

class PaymentListItemEditTest {
    private final FormHost h = new FormHost();

    @Test
    void picksComboItem() {
        h.run("open psd_paymentlistitem entity=psd_schedulebill field=paymentchannel");
        assertEquals(3, h.current().getModel().getEntryEntity("entryentity").size());
        // Row -1 means nothing is selected, so ok is refused with a tip.
        h.run("row entryentity -1");
        assertEquals("tip: 请选择下拉项。\n", h.run("click btnok"));
        h.run("row entryentity 0");
        h.run("click btnok");
        assertArrayEquals(new String[] {"银企直联", "bei"}, (String[]) h.lastReturned());
        h.run("open psd_paymentlistitem entity=psd_schedulebill field=paymentchannel");
        h.run("dblclick entryentity 1");
        assertArrayEquals(new String[] {"网上银行", "online"}, (String[]) h.lastReturned());
    }
}
