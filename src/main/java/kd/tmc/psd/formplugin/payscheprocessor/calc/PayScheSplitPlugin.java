/*
 * Drives the split page opened from a scheduling calculation page. That page passes a serialized
 * PayScheCalcModel in "key_splitModelData" and processor info as JSON in "KEY_PROCESSOR_INFO". A
 * lazily built PayScheSplitHandler owns the split rows: this plugin fills the header from the
 * model and forwards add, delete and return operations to the handler. It also implements quota
 * splitting, which spreads the split balance into rows of a fixed limit. Draft bill locks are
 * copied from the parent page's cache on open and handed back to it when data is returned, before
 * the page closes.
 */
package kd.tmc.psd.formplugin.payscheprocessor.calc;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Optional;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.psd.business.service.paysche.autosche.bill.DraftBillLockCache;
import kd.tmc.psd.business.service.paysche.controller.PayScheCalcBaseHandler;
import kd.tmc.psd.business.service.paysche.controller.PayScheSplitHandler;
import kd.tmc.psd.business.service.paysche.data.PayScheProcessorInfo;
import kd.tmc.psd.business.service.paysche.data.calc.PayScheCalcModel;
import kd.tmc.psd.business.service.paysche.data.sum.PayScheSplitSumData;

import org.apache.commons.lang3.ObjectUtils;

/**
 * @description: 拆分页面
 */
public class PayScheSplitPlugin extends PayScheCalcBasePlugin<PayScheSplitSumData> {
    /**
     * Created once on first use and reused for every later call, all built from the same
     * "key_splitModelData" parameter.
     */
    private PayScheSplitHandler handler;

    /**
     * The parent view is the page that opened this split page, and its page id identifies the lock
     * cache that locks are taken from and returned to.
     */
    public String getMainPageId() {
        return getView().getParentView().getPageId();
    }

    @Override
    public String getPageId() {
        return getView().getPageId();
    }

    @Override
    public Long getOrgId() {
        return getProcessorInfo().getOrgId();
    }

    public String getDimType() {
        return getProcessorInfo().getDimType();
    }

    public Long getPeriodTypeId() {
        return getProcessorInfo().getPeriodTypeId();
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        // The handler prepares its split data before the header is filled. The model is
        // deserialized again here, separately from the handler's own copy, only to fill the
        // header.
        PayScheSplitHandler handler = this.getPayScheHandler();
        handler.initSplitData();
        FormShowParameter fsp = getView().getFormShowParameter();
        String serializeStr = (String) fsp.getCustomParam("key_splitModelData");
        PayScheCalcModel payScheCalcModel = PayScheCalcModel.deserialize(serializeStr);

        // The lock cache keyed by this page is filled from the parent page's cache, so the locks
        // the parent holds also apply while this page is open.
        DraftBillLockCache cache = new DraftBillLockCache(getPageId());
        cache.fromPrevPage(this.getMainPageId());

        this.initSplitInfo(payScheCalcModel);
    }

    /**
     * 初始化拆分信息
     * 填充拆分头信息
     */
    private void initSplitInfo(PayScheCalcModel payScheCalcModel) {
        // Base data fields such as org, the currencies and the settlement type are set by id from
        // the model.
        this.getModel().setValue("billno",payScheCalcModel.getScheNumber());//单号
        this.getModel().setValue("org",payScheCalcModel.getOrgId());//公司
        this.getModel().setValue("recname",payScheCalcModel.getPayeeName());//收款方名称
        this.getModel().setValue("recacctno",payScheCalcModel.getPayeeBankNum());//收款方银行账号
        this.getModel().setValue("recacctbank",payScheCalcModel.getPayeeBankName());//收款方银行账号的银行
        this.getModel().setValue("applysettletype1",payScheCalcModel.getApplySettlementTypeId());//申请结算方式
        this.getModel().setValue("applycurrency",payScheCalcModel.getApplyCurrencyId());//申请币
        this.getModel().setValue("paycurrency",payScheCalcModel.getCurrencyId());//付款币
        this.getModel().setValue("applyamt",payScheCalcModel.getApplyAmt());//申请金额
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate operate = (FormOperate) args.getSource();
        if ("openquotasplit".equals(operate.getOperateKey())) {
            DynamicObject dataEntity = this.getModel().getDataEntity();
            // A missing split balance counts as zero. Quota split needs a strictly positive
            // balance, otherwise the operation is cancelled with a tip.
            BigDecimal splitBalance = ObjectUtils.defaultIfNull(dataEntity.getBigDecimal("splitbalance"), BigDecimal.ZERO);
            //判断拆分余额是否足够
            if (splitBalance.compareTo(BigDecimal.ZERO) <= 0) {
                this.getView().showTipNotification(ResManager.loadKDString("拆分余额不足，必须大于0。", "ScheSplitPayPlugin_6", "tmc-psd-formplugin", new Object[0]));
                args.setCancel(true);
            } else {
                // The quota dialog is modal and in edit status. Its result comes back through the
                // "action_quotasplit" callback as a per-row limit.
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("psd_quotasplit");
                showParameter.setAppId("psd");
                showParameter.setStatus(OperationStatus.EDIT);
                showParameter.setCloseCallBack(new CloseCallBack(this, "action_quotasplit"));
                showParameter.getOpenStyle().setShowType(ShowType.Modal);

                // The applycurrency id is passed only when the header has one set.
                DynamicObject payCurrency = dataEntity.getDynamicObject("applycurrency");
                if (payCurrency != null) {
                    showParameter.setCustomParam("applycurrency", payCurrency.getLong("id"));
                }
                this.getView().showForm(showParameter);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        OperationResult opResult = args.getOperationResult();
        String operateKey = args.getOperateKey();
        // Only successful operations are acted on. Unknown keys fall through to the default case,
        // which does nothing.
        if (opResult != null && opResult.isSuccess()) {
            switch (operateKey) {
                case "addrow":
                    this.getPayScheHandler().insertSplitData();
                    break;
                case "deleterow": {
                    // The e_id of every selected entry row is collected. With no selection an
                    // error is shown, and the handler deletes rows by these ids.
                    EntryGrid detailsEntry = this.getControl("entryentity");
                    int[] rows = detailsEntry.getSelectRows();
                    List<Long> scheIdLst = new ArrayList<>(rows.length);
                    for (int index : rows) {
                        DynamicObject rowEntryData = this.getModel().getEntryRowEntity("entryentity", index);
                        scheIdLst.add(rowEntryData.getLong("e_id"));
                    }
                    if (EmptyUtil.isEmpty(scheIdLst)) {
                        this.getView().showErrorNotification(ResManager.loadKDString("请选择要删除的分录数据。", "PayScheSplitPlugin_01", "tmc-psd-formplugin", new Object[0]));
                        break;
                    }
                    this.getPayScheHandler().deleteSplitData(scheIdLst);
                    break;
                }
                case "returndata": {
                    // Nothing happens unless the handler's validation passes. Then every schedule
                    // row is serialized back to the parent, this page's locks are pushed to the
                    // parent's cache, and the page closes.
                    boolean isValid = this.getPayScheHandler().validateSplitInfo();
                    if (isValid) {
                        // 返回数据
                        List<PayScheCalcModel> calcModelLst = this.getPayScheHandler().getAllScheDataList();
                        getView().returnDataToParent(PayScheCalcModel.serializeList(calcModelLst));
                        // 将锁定内容交还上级页面并关闭
                        DraftBillLockCache cache = new DraftBillLockCache(getCurrentPageId());
                        cache.updatePrevPage(this.getMainPageId());
                        getView().close();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Only the first summary element is used, and a null list leaves the header unchanged. When
     * isReplace is true the entry rows are reloaded through the handler with 0L.
     */
    public void updateSummaryInfo(List<PayScheSplitSumData> sumDataList, boolean isReplace) {
        PayScheSplitSumData payScheSplitSumData = Optional.ofNullable(sumDataList)
                .map(o -> o.get(0)).orElseGet(() -> null);

        // 更新头汇总信息
        if (null != payScheSplitSumData) {
            this.getModel().setValue("schebalance", payScheSplitSumData.getBalance());
            this.getModel().setValue("scheamt", payScheSplitSumData.getScheAmt());
            this.getModel().setValue("billamt", payScheSplitSumData.getBillAmt());
            this.getModel().setValue("splitbalance", payScheSplitSumData.getSplitBalance());
        }

        // 刷新分录
        if (isReplace) {
            this.getPayScheHandler().loadScheDataList(0L);
        }
    }

    /**
     * The JSON is parsed again on every call with no caching, so each of getOrgId, getDimType and
     * getPeriodTypeId reparses it.
     */
    @Override
    public PayScheProcessorInfo getProcessorInfo() {
        FormShowParameter sp = getView().getFormShowParameter();
        String processorInfoStr = (String) sp.getCustomParam("KEY_PROCESSOR_INFO");
        return JSON.parseObject(processorInfoStr, PayScheProcessorInfo.class);
    }

    private PayScheSplitHandler getPayScheHandler() {
        if (handler == null) {
            FormShowParameter fsp = getView().getFormShowParameter();
            String serializeStr = (String) fsp.getCustomParam("key_splitModelData");
            handler = new PayScheSplitHandler(this, PayScheCalcModel.deserialize(serializeStr));
        }
        return handler;
    }

    @Override
    protected PayScheCalcBaseHandler<PayScheSplitSumData> getHandler() {
        return this.getPayScheHandler();
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        // Any return value that is not a BigDecimal, such as when the dialog is closed without
        // confirming, changes nothing.
        if ("action_quotasplit".equals(evt.getActionId())) {
            Object returnData = evt.getReturnData();
            if (returnData instanceof BigDecimal) {
                BigDecimal singleLimit = (BigDecimal) returnData;
                DynamicObjectCollection entryList = this.getModel().getEntryEntity("entryentity");
                List<Integer> needUpdateIdxList = new ArrayList<>();
                for (int i = 0; i < entryList.size(); i++) {
                    // 找出申请金额为0的分录信息。
                    if (entryList.get(i).getBigDecimal("e_applyamt").compareTo(BigDecimal.ZERO) == 0) {
                        needUpdateIdxList.add(i);
                    }
                }
                BigDecimal splitBalance = (BigDecimal) this.getModel().getValue("splitbalance");
                // Example: a split balance of 250 with a limit of 100 gives a count of 2 and a
                // remainder of 50.
                BigDecimal[] countAndRemainder = splitBalance.divideAndRemainder(singleLimit);
                int needUpdateCount = needUpdateIdxList.size();
                int count = countAndRemainder[0].intValue();
                List<BigDecimal> needInsertAmtList = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    // The first needUpdateCount chunks fill the zero rows, and the rest are queued
                    // for insertion. With one zero row at index 3, row 3 gets 100 and the second
                    // 100 is queued.
                    if (i + 1 <= needUpdateCount) {
                        this.getModel().setValue("e_applyamt", singleLimit, needUpdateIdxList.get(i).intValue());
                    } else {
                        needInsertAmtList.add(singleLimit);
                    }
                }

                if (countAndRemainder[1].compareTo(BigDecimal.ZERO) > 0) {
                    // The leftover is recomputed as balance minus limit times count, for example
                    // 250 - 100 × 2 = 50. It goes into the next unused zero row if there is one,
                    // otherwise it is queued; in the example it is queued after the 100.
                    BigDecimal leftAmt = splitBalance.subtract(singleLimit.multiply(countAndRemainder[0]));
                    if (count + 1 <= needUpdateCount) {
                        this.getModel().setValue("e_applyamt", leftAmt, needUpdateIdxList.get(count).intValue());
                    } else {
                        needInsertAmtList.add(leftAmt);
                    }
                }

                // Amounts that did not fit into existing zero rows are inserted as new split rows,
                // which in the example are 100 and 50. The list may be empty when every chunk
                // reused a row.
                this.getPayScheHandler().batchInsertSplitData(needInsertAmtList);
                this.getView().showSuccessNotification(ResManager.loadKDString("定额拆分成功。", "ScheSplitPayPlugin_7", "tmc-psd-formplugin", new Object[0]));
            }
        }
    }
}
