/*
 * Checks the psd_expectdaterule form itself: how the workday flag switches required and hidden
 * fields, how choosing a factor fills its field, how the rule cell opens the item dialog and takes
 * its result, how lookups treat chosen values, and how save sets the status. open() inserts work
 * calendar 1 before opening the form and then runs the extra script lines, so tests can point
 * workcalendar at record 1.
 */
package kd.tmc.psd.formplugin.expectdaterule;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.bos.host.FormHost;
import kd.bos.host.FormView;

class ExpectDateRuleEditTest {
    FormHost h = new FormHost();

    FormView open(String... lines) {
        h.run("insert bd_workcalendar {\"id\":1,\"name\":\"cal\"}");
        h.run("open psd_expectdaterule");
        h.run(lines);
        return h.current();
    }

    @Test
    void workDayFlagSetsRequiredAndHidden() {
        FormView v = open("set workcalendar 1", "set holidayhandle 2");
        assertTrue(v.getMustInput().contains("holidayhandle"));
        assertFalse(v.getHidden().contains("holidayhandle"));
        // Turning the flag on must make the calendar required, make holiday handling optional and
        // hidden, and clear its earlier value 2.
        h.run("set isworkdaysche true");
        assertTrue(v.getMustInput().contains("workcalendar"));
        assertFalse(v.getMustInput().contains("holidayhandle"));
        assertTrue(v.getHidden().contains("holidayhandle"));
        assertNull(v.getModel().getValue("holidayhandle"));
    }

    @Test
    void factorSetsFieldAndClearsRule() {
        // Factor 2 is expected to map to the paymentchannel field, and the change wipes the rule
        // text set just before it.
        FormView v = open("set factorrule old 0", "set factor 2 0");
        assertEquals("paymentchannel", v.getModel().getValue("factorfield", 0));
        assertNull(v.getModel().getValue("factorrule", 0));
    }

    @Test
    void factorRuleOpensItemAndWritesBack() {
        // A click on the rule cell before any factor is chosen only gives a tip saying the factor
        // must not be empty.
        FormView v = open("click factorrule 0");
        assertTrue(v.getNotifications().contains("tip: 影响因子不能为空。"));
        h.run("set factor 1 0");
        h.run("click factorrule 0");
        assertEquals("settletype", h.current().getModel().getValue("billfield"));
        h.run("op ok");
        assertEquals("排程付款日期=期望付款日期- 0天", v.getModel().getValue("factorrule", 0));
        assertNotNull(v.getModel().getValue("factorruletext_tag", 0));
    }

    @Test
    void lookupsHideChosen() {
        h.run("insert bos_org {\"id\":1,\"name\":\"o1\"}");
        h.run("insert bos_org {\"id\":2,\"name\":\"o2\"}");
        open("set ruleorg 1 0", "op neworgentry", "f7 ruleorg 1");
        // Org 1 is already on row 0, so the lookup for the new row 1 is expected to list org 2
        // alone.
        assertEquals(1, h.current().getListRecords().size());
        assertEquals(2L, h.current().getListRecords().get(0).getPkValue());
        h.run("close");
        h.run("set factor 1 0");
        h.run("op newruleentry");
        h.run("f7 factor 1");
        // The factor lookup for the new rule row is expected to list five records even though row
        // 0 already holds factor 1.
        assertEquals(5, h.current().getListRecords().size());
    }

    @Test
    void saveSetsStatus() {
        FormView v = open("set isworkdaysche true", "op save");
        // Saving with the flag on but no calendar is refused with a must-input error and leaves
        // status empty; once calendar 1 is set, save sets status A.
        assertTrue(v.getNotifications().contains("error: must input: workcalendar"));
        assertNull(v.getModel().getValue("status"));
        h.run("set workcalendar 1");
        h.run("op save");
        assertEquals("A", v.getModel().getValue("status"));
    }
}
