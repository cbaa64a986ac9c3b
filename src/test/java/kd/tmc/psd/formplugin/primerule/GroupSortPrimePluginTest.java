/*
 * Tests the psd_groupsortprime dialog, whose rows and visible columns depend on the
 * e_effectelement parameter. The cases cover sort lists that open with every group by number or
 * with a saved order, the hiding of unrelated columns, ok returning the chosen groups as JSON, and
 * the filtering of the supplier lookup. run() runs script lines and returns the current model;
 * suppliers() seeds two suppliers with status C and one with status A.
 */
package kd.tmc.psd.formplugin.primerule;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.host.FormHost;
import org.junit.jupiter.api.Test;

class GroupSortPrimePluginTest {

    private final FormHost host = new FormHost();

    private IDataModel run(String... lines) {
        host.run(lines);
        return host.current().getModel();
    }

    private void suppliers() {
        run("insert bd_supplier {\"id\":1,\"name\":\"S1\",\"status\":\"C\",\"enable\":\"1\"}",
                "insert bd_supplier {\"id\":2,\"name\":\"S2\",\"status\":\"C\",\"enable\":\"1\"}",
                "insert bd_supplier {\"id\":3,\"name\":\"S3\",\"status\":\"A\",\"enable\":\"1\"}");
    }

    private String names(IDataModel m) {
        return m.getEntryEntity("entry").stream().map(o -> o.getString("sortname")).collect(Collectors.joining(">"));
    }

    @Test
    void sortOpensWithDefaultsOrSaved() {
        IDataModel m = run("insert bd_suppliergroup {\"id\":1,\"number\":\"02\",\"name\":\"G1\"}",
                "insert bd_suppliergroup {\"id\":2,\"number\":\"01\",\"name\":\"G2\"}",
                "open psd_groupsortprime e_effectelement=suppliersort");
        // Without a saved tag the rows follow group number, so 01 (G2) comes before 02 (G1); a
        // saved tag replaces them with its own entries only.
        assertEquals("G2>G1", names(m));
        m = run("open psd_groupsortprime e_effectelement=suppliersort e_settingsave_TAG=[{\"name\":\"G1\",\"value\":\"1\"}]");
        assertEquals("G1", names(m));
    }

    @Test
    void hidesOtherColumns() {
        run("open psd_groupsortprime e_effectelement=projectgroup");
        assertTrue(host.current().getHidden().containsAll(java.util.List.of("groupsupplier", "sortname", "paybilltype")));
        assertFalse(host.current().getHidden().contains("groupproject"));
    }

    @Test
    void okReturnsJsonAndRefusesEmptyGroups() {
        suppliers();
        // ok is refused while every row is empty; after row 1 gets suppliers 2 and 1, the returned
        // tag leaves out the empty row and keeps the order 2, 1.
        run("open psd_groupsortprime e_effectelement=suppliergroup", "op newentry", "click btnok");
        assertTrue(host.current().getNotifications().contains("tip: 内容的值不能全部为空。"));
        run("set groupsupplier 2,1 1", "click btnok");
        Map<?, ?> data = (Map<?, ?>) host.lastReturned();
        assertEquals("suppliergroup", data.get("e_effectelement"));
        assertEquals("[[{\"name\":\"S2\",\"value\":\"2\"},{\"name\":\"S1\",\"value\":\"1\"}]]",
                data.get("e_settingsave_TAG"));
    }

    @Test
    void supplierLookupSkipsUnauditedAndPicked() {
        suppliers();
        run("open psd_groupsortprime e_effectelement=suppliergroup", "set groupsupplier 1 0", "op newentry",
                "f7 groupsupplier 1");
        // Supplier 3 has status A and supplier 1 is already on row 0, so supplier 2 is the only
        // one offered.
        assertEquals("2", host.current().getListRecords().stream().map(o -> o.getString("id"))
                .collect(Collectors.joining(",")));
    }
}
