/*
 * Keeps a list of split rows and mirrors it into the page's entryentity grid; each row is a copy
 * of the row being split, with its own id and amount. Each change to the list (init, insert,
 * delete) refills the grid and pushes a new summary to the plugin. An amount edit only updates the
 * matching row and the summary. The summary compares the original amount with the sum of the row
 * amounts. Validation requires that difference to be zero and every row amount to be positive.
 */
package kd.tmc.psd.business.service.paysche.controller;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.tmc.psd.business.service.paysche.data.calc.PayScheCalcModel;
import kd.tmc.psd.business.service.paysche.data.sum.PayScheSplitSumData;
import kd.tmc.psd.formplugin.payscheprocessor.calc.PayScheCalcBasePlugin;

/**
 * 拆分处理器：拆分行是待拆分排款数据的副本，各有自己的id与金额，显示在entryentity中
 */
public class PayScheSplitHandler extends PayScheCalcBaseHandler<PayScheSplitSumData> {
    private final PayScheCalcModel model;
    /**
     * Split rows in display order; the first row, created by initSplitData, keeps the original
     * row's id.
     */
    private final List<PayScheCalcModel> rows = new ArrayList<>();

    public PayScheSplitHandler(PayScheCalcBasePlugin<PayScheSplitSumData> plugin, PayScheCalcModel model) {
        super(plugin);
        this.model = model;
    }

    /** 初始一行：原数据id，金额0 */
    public void initSplitData() {
        rows.clear();
        // The first row starts at zero, so the initial split balance equals the full original
        // amount.
        rows.add(newRow(model.getId(), BigDecimal.ZERO));
        loadScheDataList(0L);
    }

    public void insertSplitData() {
        batchInsertSplitData(Collections.singletonList(BigDecimal.ZERO));
    }

    public void batchInsertSplitData(List<BigDecimal> amts) {
        // New ids continue from the largest id present, or from the original id when no rows
        // remain. E.g. with ids 500 and 501, two amounts get ids 502 and 503. Deleting the highest
        // row lets its id be handed out again.
        long id = rows.stream().mapToLong(PayScheCalcModel::getId).max().orElse(model.getId());
        for (BigDecimal amt : amts) {
            rows.add(newRow(++id, amt));
        }
        loadScheDataList(0L);
    }

    public void deleteSplitData(List<Long> ids) {
        // Removes every listed id, including the first row. An empty list changes nothing but
        // still refreshes the grid.
        rows.removeIf(row -> ids.contains(row.getId()));
        loadScheDataList(0L);
    }

    @Override
    public void updateApplyAmt(long id, BigDecimal applyAmt) {
        // Matching is by id, so the grid's e_id must stay in step with the row ids. An unknown id
        // changes no row, but the summary is still sent.
        for (PayScheCalcModel row : rows) {
            if (row.getId() == id) {
                row.setApplyAmt(applyAmt);
            }
        }
        plugin.updateSummaryInfo(sum(), false);
    }

    /** 按拆分行重填分录并更新汇总 */
    public void loadScheDataList(Long focusId) {
        // The grid is cleared and rebuilt from the rows each time, and only e_id and e_applyamt
        // are written to it.
        DynamicObjectCollection entry = plugin.getModel().getEntryEntity("entryentity");
        entry.clear();
        for (PayScheCalcModel row : rows) {
            DynamicObject entryRow = entry.addNew();
            entryRow.set("e_id", row.getId());
            entryRow.set("e_applyamt", row.getApplyAmt());
        }
        plugin.getView().updateView("entryentity");
        plugin.updateSummaryInfo(sum(), false);
    }

    public boolean validateSplitInfo() {
        String tip = null;
        // signum ignores scale, so an original of 100.00 against rows of 60 and 40.00 leaves 0.00,
        // which counts as zero here.
        if (sum().get(0).getSplitBalance().signum() != 0) {
            tip = ResManager.loadKDString("拆分余额必须为0。", "PayScheSplitHandler_1", "tmc-psd-formplugin");
        } else if (rows.stream().anyMatch(row -> row.getApplyAmt().signum() <= 0)) {
            tip = ResManager.loadKDString("拆分金额必须大于0。", "PayScheSplitHandler_2", "tmc-psd-formplugin");
        }
        if (tip != null) {
            plugin.getView().showTipNotification(tip);
        }
        return tip == null;
    }

    public List<PayScheCalcModel> getAllScheDataList() {
        // Returns the live list, so changes made by the caller reach the handler's rows.
        return rows;
    }

    private List<PayScheSplitSumData> sum() {
        BigDecimal billAmt = model.getApplyAmt();
        // Sum of every row's amount, zero when there are no rows; e.g. rows of 30 and 50 give 80.
        BigDecimal scheAmt = rows.stream().map(PayScheCalcModel::getApplyAmt).reduce(BigDecimal.ZERO, BigDecimal::add);
        // The original amount fills both balance and billAmt. An original of 100 with scheAmt 80
        // leaves splitBalance 20.
        return Collections.singletonList(new PayScheSplitSumData(billAmt, scheAmt, billAmt, billAmt.subtract(scheAmt)));
    }

    private PayScheCalcModel newRow(Long id, BigDecimal applyAmt) {
        // Writing the original to JSON and reading it back gives a separate object, so setting id
        // and amount on the new row leaves the original model untouched.
        PayScheCalcModel row = PayScheCalcModel.deserialize(JSON.toJSONString(model));
        row.setId(id);
        row.setApplyAmt(applyAmt);
        return row;
    }
}
