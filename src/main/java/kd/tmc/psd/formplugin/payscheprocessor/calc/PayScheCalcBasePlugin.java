/*
 * Base for schedule calculation pages: subclasses supply the page and org ids, the processor info,
 * a handler and the way summaries are shown. An edit to a row's amount in entryentity is passed to
 * the handler along with that row's e_id. The handler then refreshes the summary through
 * updateSummaryInfo.
 */
package kd.tmc.psd.formplugin.payscheprocessor.calc;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tmc.psd.business.service.paysche.controller.PayScheCalcBaseHandler;
import kd.tmc.psd.business.service.paysche.data.PayScheProcessorInfo;

/**
 * @description: 排款计算页面基类，T为汇总数据
 */
public abstract class PayScheCalcBasePlugin<T> extends AbstractFormPlugin {

    public abstract String getPageId();

    public abstract Long getOrgId();

    public abstract PayScheProcessorInfo getProcessorInfo();

    protected abstract PayScheCalcBaseHandler<T> getHandler();

    public abstract void updateSummaryInfo(List<T> sumDataList, boolean isReplace);

    public String getCurrentPageId() {
        return getView().getPageId();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // 分录金额变化时由处理器更新汇总
        if ("e_applyamt".equals(e.getProperty().getName())) {
            // Only the first change in the set is read. Its row index finds the grid row, and that
            // row's e_id identifies the handler's row.
            ChangeData changeData = e.getChangeSet()[0];
            long id = getModel().getEntryRowEntity("entryentity", changeData.getRowIndex()).getLong("e_id");
            getHandler().updateApplyAmt(id, (BigDecimal) changeData.getNewValue());
        }
    }
}
