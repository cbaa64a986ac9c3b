/*
 * Exercises the default account setting form through the scripted FormHost. Inserted records seed
 * the data, and each test opens psd_defaultaccount, sets fields, runs operations or answers
 * confirmations. It then checks model values, hidden fields, captions, tips and the lookup list.
 */
package kd.tmc.psd.formplugin.defaultacc;

import static org.junit.jupiter.api.Assertions.*;

import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.host.FormHost;
import org.junit.jupiter.api.Test;

class DefaultAccountSetEditTest {

    private final FormHost host = new FormHost();

    private IDataModel run(String... lines) {
        host.run(lines);
        return host.current().getModel();
    }

    /**
     * Shared script: choose org and settletype as reasons, add an entry row, switch accounttype to
     * inner and answer the confirmation with the given word.
     */
    private IDataModel typeChanged(String answer) {
        return run("open psd_defaultaccount", "set effectreason org,settletype", "op newentry",
                "set accounttype inner", "confirm " + answer);
    }

    @Test
    void reasonsShowColumnsAndClearDeselected() {
        // settletype stays hidden until it is among the effect reasons. Dropping it hides the
        // column again and clears the value set in row 0.
        run("insert bd_settlementtype {\"id\":1,\"name\":\"电汇\"}", "open psd_defaultaccount");
        assertTrue(host.current().getHidden().contains("settletype"));
        IDataModel m = run("set effectreason org,settletype", "op newentry", "set settletype 1 0");
        assertFalse(host.current().getHidden().contains("settletype"));
        run("set effectreason org");
        assertTrue(host.current().getHidden().contains("settletype"));
        assertNull(m.getValue("settletype", 0));
    }

    @Test
    void typeChangeYesResets() {
        // Accepting the type change leaves only org as the reason and removes the entry rows. It
        // also hides banktype and relabels account with the inner account name.
        IDataModel m = typeChanged("yes");
        assertEquals("org", m.getValue("effectreason"));
        assertEquals(0, m.getEntryEntity("entryentity").size());
        assertTrue(host.current().getHidden().contains("banktype"));
        assertEquals("内部账户", host.current().getCaptions().get("account"));
    }

    @Test
    void typeChangeNoRestores() {
        // Declining restores accounttype to bank and keeps the one entry row.
        IDataModel m = typeChanged("no");
        assertEquals("bank", m.getValue("accounttype"));
        assertEquals(1, m.getEntryEntity("entryentity").size());
    }

    @Test
    void orgCurrencyAndBusinessChanges() {
        // Setting currency after account clears the chosen account.
        IDataModel m = run("insert bos_org {\"id\":1}", "insert bd_currency {\"id\":1}",
                "insert bd_accountbanks {\"id\":1}", "open psd_defaultaccount", "set org 1", "set account 1",
                "set currency 1");
        assertNull(m.getValue("account"));
        // Switching to virtual and then changing usebusiness, confirming both times, leaves
        // accounttype at bank.
        run("set accounttype virtual", "confirm yes", "set usebusiness pay", "confirm yes");
        assertEquals("bank", m.getValue("accounttype"));
    }

    @Test
    void accountLookupRefusedWithoutOrg() {
        run("open psd_defaultaccount");
        // Opening the account lookup before any org is set is refused with a tip.
        assertTrue(host.run("f7 account").contains("tip: 请先选择组织"));
    }

    @Test
    void accountLookupFiltered() {
        // Account record template that fills in the id, virtual flag, creating org and one
        // currency; enable, acctstatus and iselecpayment are fixed.
        String acct = "insert bd_accountbanks {\"id\":%d,\"enable\":\"1\",\"acctstatus\":\"normal\","
                + "\"iselecpayment\":\"0\",\"isvirtual\":\"%s\",\"createorg\":{\"id\":%d},\"currency\":[{\"fbasedataid\":{\"id\":%d}}]}";
        // Only account 1 passes the filter: 2 is virtual, 3 belongs to org 2 and 4 uses currency
        // 2.
        run("insert bos_org {\"id\":1}", "insert bos_org {\"id\":2}", "insert bd_currency {\"id\":1}",
                "insert bd_currency {\"id\":2}", String.format(acct, 1, "0", 1, 1),
                String.format(acct, 2, "1", 1, 1), String.format(acct, 3, "0", 2, 1),
                String.format(acct, 4, "0", 1, 2), "open psd_defaultaccount", "set org 1", "set currency 1",
                "f7 account");
        assertEquals("[1]", host.current().getListRecords().stream().map(DynamicObject::getPkValue)
                .collect(Collectors.toList()).toString());
    }
}
