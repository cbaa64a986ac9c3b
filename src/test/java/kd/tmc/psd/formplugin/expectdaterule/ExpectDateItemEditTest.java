/*
 * Drives the psd_expectdaterule form through FormHost script lines to check the item dialog opened
 * from a factor row's rule cell. The tests cover the per-row descriptions built from the ahead
 * count and the workday flag, the condition picked in a nested dialog, the value handed back on
 * ok, and the filter columns of the condition grid. Each test starts from open(), which turns the
 * workday flag on, sets factor 1 on row 0 and clicks that row's rule cell, so the item dialog is
 * the current view.
 */
package kd.tmc.psd.formplugin.expectdaterule;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.form.control.FilterGrid;
import kd.bos.host.FormHost;
import kd.bos.host.FormView;

class ExpectDateItemEditTest {
    /**
     * Shared prefix of every expected description; the tests append the count and then the unit,
     * 个工作日 (working days) while the workday flag is on and 天 (days) when it is off.
     */
    static final String D = "排程付款日期=期望付款日期- ";
    FormHost h = new FormHost();

    FormView open() {
        h.run("open psd_expectdaterule");
        h.run("set isworkdaysche true");
        h.run("set factor 1 0");
        h.run("click factorrule 0");
        return h.current();
    }

    @Test
    void rowsBuiltAndRebuilt() {
        FormView v = open();
        assertEquals(D + "0个工作日", v.getModel().getValue("ruledesc", 0));
        h.run("set ahead 3 0");
        h.run("op newentry");
        assertEquals(D + "3个工作日", v.getModel().getValue("ruledesc", 0));
        assertEquals(D + "0个工作日", v.getModel().getValue("ruledesc", 1));
        h.run("op ok");
        // After ok, turning the flag off and reopening the dialog must rebuild both saved rows
        // with the 天 unit, and row 0 must keep the ahead value 3 from before.
        h.run("set isworkdaysche false");
        h.run("click factorrule 0");
        assertEquals(D + "3天", h.current().getModel().getValue("ruledesc", 0));
        assertEquals(2, h.current().getModel().getEntryEntity("entryentity").size());
    }

    @Test
    void conditionStored() {
        FormView v = open();
        h.run("click fitconditiondesc 0");
        assertEquals("psd_condition", h.current().getFormShowParameter().getFormId());
        // The nested dialog answers with JSON; its exprTran text becomes the visible description,
        // and the tag field keeps the JSON itself.
        h.run("return {\"exprTran\":\"结算方式 = 电汇\"}");
        assertEquals("结算方式 = 电汇", v.getModel().getValue("fitconditiondesc", 0));
        assertTrue(((String) v.getModel().getValue("fitcondition_tag", 0)).contains("exprTran"));
    }

    @Test
    void okReturnsDescriptionsAndRows() {
        open();
        h.run("op newentry");
        h.run("op ok");
        String[] r = (String[]) h.lastReturned();
        // The returned value is a two-element array: the row descriptions joined by a slash, then
        // serialized rows that include the ahead field.
        assertEquals(D + "0个工作日/" + D + "0个工作日", r[0]);
        assertTrue(r[1].contains("ahead"));
    }

    @Test
    void conditionGridKeepsBillField() {
        open();
        h.run("click fitconditiondesc 0");
        FilterGrid g = h.current().getControl("ffiltergrid");
        List<Map<String, Object>> cols = g.getFilterColumns();
        assertEquals(1, cols.size());
        assertEquals("settletype", cols.get(0).get("fieldCaption"));
    }
}
