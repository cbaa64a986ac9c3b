/*
 * Drives the scheduling ratio form through the scripted FormHost: each test opens it with
 * parameters, sets fields, clicks and then reads what the form returned.
 */
package kd.tmc.psd.formplugin.autoschedulerule;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.host.FormHost;
import org.junit.jupiter.api.Test;

class ScheRadioPluginTest {

    private final FormHost host = new FormHost();

    /**
     * Runs the script lines and returns the model of the form now on top.
     */
    private IDataModel run(String... lines) {
        host.run(lines);
        return host.current().getModel();
    }

    /**
     * Compares by value and ignores scale, so 50 matches 50.00.
     */
    private void assertNum(int expected, Object actual) {
        assertEquals(0, new BigDecimal(expected).compareTo((BigDecimal) actual));
    }

    @Test
    void opensWithSumResetsPast100AndReturns() {
        // Opening with 30 and 20 shows their sum, 50, in scheduleradio.
        IDataModel m = run("open psd_scheradio schedraftradiosaveflag=30 scheradiosaveflag=20");
        assertNum(50, m.getValue("scheduleradio"));
        // 80 together with the 30 already set exceeds 100, so scheradio falls back to 0 and a tip
        // is shown.
        run("set scheradio 80");
        assertNum(0, m.getValue("scheradio"));
        assertTrue(host.current().getNotifications().contains("tip: 排票比例和排款比例之和应小于等于100%。"));
        run("click btnok");
        Map<?, ?> data = (Map<?, ?>) host.lastReturned();
        assertNum(30, data.get("schedraftradiosaveflag"));
        assertNum(0, data.get("scheradiosaveflag"));
    }

    @Test
    void oneKeyRefuses40And60() {
        // With onekeysche=true, 40 and 60 are refused and nothing is returned, while 0 and 100 are
        // accepted.
        run("open psd_scheradio onekeysche=true schedraftradiosaveflag=40 scheradiosaveflag=60", "click btnok");
        assertNull(host.lastReturned());
        run("set schedraftradio 0", "set scheradio 100", "click btnok");
        assertNum(100, ((Map<?, ?>) host.lastReturned()).get("scheradiosaveflag"));
    }
}
