/*
 * Tests the psd_sumscheprimerule form: an org lookup that skips orgs used on other rows, an
 * effect-element column that clears its setting on change and refuses repeats, and a setting cell
 * that opens the group dialog and shows the saved order. run() runs script lines and returns the
 * current model; ids(row) joins the fbasedataid_id values of that row's groupsupplier collection.
 */
package kd.tmc.psd.formplugin.primerule;

import static org.junit.jupiter.api.Assertions.*;

import java.util.stream.Collectors;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.host.FormHost;
import org.junit.jupiter.api.Test;

class SumSchePrimeRuleEditTest {

    private final FormHost host = new FormHost();

    private IDataModel run(String... lines) {
        host.run(lines);
        return host.current().getModel();
    }

    private String ids(int row) {
        return host.current().getModel().getEntryRowEntity("entry", row).getDynamicObjectCollection("groupsupplier")
                .stream().map(o -> o.getString("fbasedataid_id")).collect(Collectors.joining(","));
    }

    @Test
    void orgLookupSkipsOtherRows() {
        run("insert bos_org {\"id\":101,\"name\":\"A\"}", "insert bos_org {\"id\":102,\"name\":\"B\"}",
                "open psd_sumscheprimerule", "set u_org 101 0", "op newuentry", "f7 u_org 1");
        String found = host.current().getListRecords().stream().map(o -> o.getString("id") + ";")
                .collect(Collectors.joining());
        assertTrue(found.contains("102;"));
        assertFalse(found.contains("101;"));
    }

    @Test
    void elementChangeClearsSettingAndRepeatIsRefused() {
        IDataModel m = run("open psd_sumscheprimerule", "set e_effectelement suppliersort 0", "set e_setting x 0",
                "set e_effectelement projectsort 0");
        // Changing the element clears the setting, which may read back as either null or an empty
        // string.
        assertTrue(m.getValue("e_setting", 0) == null || "".equals(m.getValue("e_setting", 0)));
        run("op newentry", "set e_effectelement projectsort 1");
        // Choosing an element already used on row 0 is undone and gives a tip.
        assertNull(m.getValue("e_effectelement", 1));
        assertTrue(host.current().getNotifications().contains("tip: 此影响因素已存在，请重新选择。"));
    }

    @Test
    void settingOpensDialogAndSavedOrderReopens() {
        for (int i = 1; i <= 3; i++) {
            host.run("insert bd_supplier {\"id\":" + i + ",\"name\":\"S" + i + "\",\"status\":\"C\",\"enable\":\"1\"}");
        }
        run("open psd_sumscheprimerule", "click e_setting");
        assertTrue(host.current().getNotifications().contains("tip: 请选择影响因素。"));
        // With expectpaydate the current form stays psd_sumscheprimerule, so no dialog is expected
        // for that element.
        run("set e_effectelement expectpaydate 0", "click e_setting");
        assertEquals("psd_sumscheprimerule", host.current().getFormShowParameter().getFormId());
        run("set e_effectelement suppliergroup 0", "click e_setting", "set groupsupplier 2,1 0", "op newentry",
                "set groupsupplier 3 1", "click btnok");
        IDataModel m = run("op save", "open psd_sumscheprimerule pk=1");
        // Each group shows as its supplier names in brackets, with groups joined by >, and
        // reopening the setting must restore each row's suppliers in the saved order.
        assertEquals("[S2,S1]>[S3]", m.getValue("e_setting", 0));
        run("click e_setting 0");
        assertEquals("2,1", ids(0));
        assertEquals("3", ids(1));
    }
}
