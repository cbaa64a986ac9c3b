/*
 * Exercises the psd_payment_rule form: preset rows, org and field lookups, the clearing of
 * dependent cells, value dialogs, the unique-name check on save and the guard on preset rows.
 * open() seeds orgs 1 and 2 and settlement type 1, opens a new rule and returns the combined
 * script output, which tests search for the row dumps printed by show. listed() returns the
 * primary keys of the current lookup list.
 */
package kd.tmc.psd.formplugin.payorticketrule;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.FormHost;

class PaymentRuleEditTest {
    private final FormHost h = new FormHost();

    private String open(String... lines) {
        return h.run("insert bos_org {\"id\":1,\"name\":\"总部\"}", "insert bos_org {\"id\":2,\"name\":\"分部\"}",
            "insert bd_settlementtype {\"id\":1,\"name\":\"电汇\"}", "open psd_payment_rule") + h.run(lines);
    }

    private List<Object> listed() {
        return h.current().getListRecords().stream().map(DynamicObject::getPkValue).toList();
    }

    @Test
    void ruleWithoutRowsGetsPresets() {
        // A stored rule with no default rows is expected to gain three preset rows, in this order,
        // when it is opened.
        h.run("insert psd_payment_rule {\"name\":\"r\"}", "open psd_payment_rule pk=1");
        assertEquals(List.of("settletype", "paymentchannel", "acctbank"), h.current().getModel()
            .getEntryEntity("defaultentry").stream().map(r -> r.get("erulefield.schebillprop")).toList());
    }

    @Test
    void orgLookupHidesUsedAndClearingDeletesRow() {
        open("set ruleorg 1 0", "op newentry", "f7 ruleorg 1");
        assertEquals(List.of(2L), listed());
        assertEquals("08", h.current().getFormShowParameter().getCustomParam("orgFuncId"));
        // Picking org 2 for the new row and then clearing row 0's org deletes row 0, so only the
        // org 2 row is left.
        h.run("pick 2", "set ruleorg null 0");
        List<DynamicObject> rows = h.current().getModel().getEntryEntity("entryentity");
        assertEquals(1, rows.size());
        assertEquals(2L, rows.get(0).get("ruleorg.id"));
    }

    @Test
    void fieldAndProposalLookups() {
        // With the presets in place, the field lookup on new row 3 is expected to offer only field
        // 4; after it is picked, that row's proposal lookup offers only proposal 2, while row 0
        // offers 1 and 2.
        open("op newvalentry", "f7 erulefield 3");
        assertEquals(List.of(4L), listed());
        h.run("pick 4", "f7 eproposal 3");
        assertEquals(List.of(2L), listed());
        h.run("close", "f7 eproposal 0");
        assertEquals(List.of(1L, 2L), listed());
    }

    @Test
    void changesClearDependentCells() {
        // Setting a new field on row 0 must clear its proposal, value description, tag and value;
        // switching row 1's proposal to 1 clears its value cells but keeps its field.
        String s = open("set eproposal 2 0", "set evaldesc a 0", "set eval 1 0", "set evalcondition_tag x 0",
            "set erulefield 4 0", "set eproposal 2 1", "set evaldesc b 1", "set eval c 1", "set eproposal 1 1", "show");
        assertTrue(s.contains("0: erulefield=4(付款组织) eproposal= evaldesc= evalcondition_tag= eval=\n"));
        assertTrue(s.contains("1: erulefield=2(付款渠道) eproposal=1(按条件) evaldesc= evalcondition_tag= eval=\n"));
    }

    @Test
    void valueDialogsWriteBack() {
        String s = open("insert psd_defaultaccount {\"id\":1,\"name\":\"基本户\"}",
            "set eproposal 1 0", "click evaldesc 0", "click valdesc 0", "pick 1", "op ok",
            "set eproposal 2 1", "click evaldesc 1", "dblclick entryentity 1",
            "set eproposal 2 2", "click evaldesc 2", "pick 1", "show");
        // Each value cell opens a dialog chosen by its row's proposal and field: the condition
        // dialog fills the description and the tag, a list item fills the description and the
        // value, and a picked record fills its name and id.
        assertTrue(s.contains("opened psd_paymentcondval {evalcondition_tag=, billnumber=bd_settlementtype"));
        assertTrue(s.contains("evaldesc=电汇 evalcondition_tag=[{"));
        assertTrue(s.contains("evaldesc=网上银行 evalcondition_tag= eval=online\n"));
        assertTrue(s.contains("evaldesc=基本户 evalcondition_tag= eval=1\n"));
    }

    @Test
    void valueCellWithoutRuleFieldOpensNothing() {
        open("op newvalentry", "set eproposal 2 3");
        assertEquals("", h.run("click evaldesc 3"));
    }

    @Test
    void duplicateNameRefused() {
        h.run("insert psd_payment_rule {\"name\":\"r\"}");
        String s = open("set name r", "op save");
        // A name already used by a stored rule cancels save with a tip, and a new name lets save
        // go through.
        assertTrue(s.contains("tip: 规则名称已被使用，请检查。\nop save cancelled"));
        assertTrue(h.run("set name s", "op save").contains("op save done"));
    }

    @Test
    void presetRowsStayInPlace() {
        String s = open("row defaultentry 1", "op deletvaleentry", "op newvalentry", "op movevalentryup");
        // The split count minus one gives the number of tips: deleting preset row 1 and moving a
        // row up are both refused, while the added row lifts the three presets to four.
        assertEquals(2, s.split("tip: 预置单据字段不能删除或调整顺序。").length - 1);
        assertEquals(4, h.current().getModel().getEntryEntity("defaultentry").size());
    }
}
