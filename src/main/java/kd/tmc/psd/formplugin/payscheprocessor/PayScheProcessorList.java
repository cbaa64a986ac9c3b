/*
 * Handles the list of payment scheduling processors. A delete is blocked while any selected
 * psd_schedealbill row is locked for modification. After a successful "startschedule", a modal
 * period-selection form opens with an organisation id. When that form closes, its returned
 * company, period, currencies and dates are used to create a processor through the pay-schedule
 * service, either by period or by date range depending on the org's "ontimesche" parameter. The
 * new processor is then opened in the calculation page. The same page also opens when a bill
 * number link is clicked, and a successful "presubmit" chains a "submit" on the selected ids.
 */
package kd.tmc.psd.formplugin.payscheprocessor;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.MutexHelper;
import kd.bos.list.BillList;
import kd.bos.mutex.impl.MutexLockInfo;
import kd.bos.orm.util.CollectionUtils;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcParameterHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcBillBaseList;
import kd.tmc.psd.business.service.paysche.IPayScheService;
import kd.tmc.psd.business.service.paysche.data.PayScheProcessResult;
import kd.tmc.psd.business.service.paysche.service.PayScheServiceFactory;

/**
 * @description: 付款调度处理器列表
 */
public class PayScheProcessorList extends AbstractTmcBillBaseList {

    /**
     * These keys are shared with the psd_sche_selectperiod form. ORGID goes out as a custom
     * parameter, and the others are read back from the Map that the form returns on close.
     */
    public static final String SCHESELECTPERIODPROP_COMPANY = "SCHESELECTPERIODPROP_COMPANY";
    public static final String SCHESELECTPERIODPROP_SCHEPERIOD = "SCHESELECTPERIODPROP_SCHEPERIOD";
    public static final String SCHESELECTPERIODPROP_CURRENCY = "SCHESELECTPERIODPROP_CURRENCY";
    public static final String SCHESELECTPERIODPROP_ORGID = "SCHESELECTPERIODPROP_ORGID";
    public static final String SCHESELECTPERIODPROP_STARTDATE = "SCHESELECTPERIODPROP_STARTDATE";
    public static final String SCHESELECTPERIODPROP_ENDDATE = "SCHESELECTPERIODPROP_ENDDATE";

    private static final String DEL_OP_KEY = "delete";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        AbstractOperate operate = (AbstractOperate) args.getSource();
        String opKey = operate.getOperateKey();

        // Each selected row in turn tries to take the "modify" mutex on its primary key. The first
        // row that cannot be locked cancels the whole delete and names that bill in the tip, so
        // later rows are not tried.
        if (DEL_OP_KEY.equals(opKey)) {
            ListSelectedRowCollection selectedRows = getSelectedRows();
            if (CollectionUtils.isEmpty(selectedRows)) {
                return;
            }
            for (ListSelectedRow selectedRow : selectedRows) {
                Object pkId = selectedRow.getPrimaryKeyValue();
                MutexLockInfo lockInfo = new MutexLockInfo(String.valueOf(pkId), null, null,"psd_schedealbill", "modify", true, "default");
                boolean require = MutexHelper.requireMutex4BillController(getView(), lockInfo, new StringBuilder());
                if (!require) {
                    args.setCancel(true);
                    String tipsFmt = ResManager.loadKDString("单据:%s正在修改，请稍后删除。", "PayScheProcessorCalcPlugin_22", "tmc-psd-formplugin", new Object[0]);
                    getView().showTipNotification(String.format(tipsFmt, selectedRow.getBillNo()));
                    return;
                }
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        OperationResult opResult = args.getOperationResult();
        if (EmptyUtil.isNoEmpty(opResult) && opResult.isSuccess() && "startschedule".equals(args.getOperateKey())) {
            // 打开选择发起调度条件界面
            Long orgId = RequestContext.get().getOrgId();
            List<Long> selectedMainOrgIds = getSelectedMainOrgIds();
            if (!CollectionUtils.isEmpty(selectedMainOrgIds)) {
                orgId = selectedMainOrgIds.get(0);
            } else {
                // 未选择主组织时取当前用户有权限的第一个组织
                String appId = getView().getFormShowParameter().getAppId();
                List<Long> authorizedBankOrgId = TmcOrgDataHelper.getAuthorizedBankOrgId(Long.valueOf(RequestContext.get().getUserId()), appId, getDataEntityName(),
                        getPermissionItem());
                if (!CollectionUtils.isEmpty(authorizedBankOrgId)) {
                    orgId = authorizedBankOrgId.get(0);
                }
            }

            FormShowParameter fsp = new FormShowParameter();
            fsp.setFormId("psd_sche_selectperiod");
            fsp.setCustomParam(SCHESELECTPERIODPROP_ORGID, orgId);
            // The action id is the form id, and closedCallBack matches on this same string to pick
            // up the returned conditions.
            CloseCallBack callBack = new CloseCallBack(this, "psd_sche_selectperiod");
            fsp.setCloseCallBack(callBack);
            fsp.getOpenStyle().setShowType(ShowType.Modal);
            getView().showForm(fsp);
        }

        // A successful presubmit runs the "submit" operation on psd_schedealbill for every
        // selected id, passing a fresh default option set.
        if ("presubmit".equals(args.getOperateKey()) && args.getOperationResult().isSuccess()) {
            List<Long> selectedIdList = getSelectedIdList();
            TmcOperateServiceHelper.execOperate("submit", "psd_schedealbill",
                    selectedIdList.toArray(), OperateOption.create());
        }

        if ("submit".equals(args.getOperateKey()) && args.getOperationResult().isSuccess()) {
            getView().showSuccessNotification(ResManager.loadKDString("提交成功", "PayScheProcessorCalcPlugin_18", "tmc-psd-formplugin", new Object[0]));
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String fieldName = args.getFieldName();
        // Only billno links are handled. The default link behaviour is cancelled, and the current
        // row's primary key, cast to Long, becomes the processor id for the calculation page.
        if ("billno".equals(fieldName)) {
            args.setCancel(true);
            BillList billList = this.getControl("billlistap");
            ListSelectedRow currentSelectedRowInfo = billList.getCurrentSelectedRowInfo();
            Long processorId = (Long) currentSelectedRowInfo.getPrimaryKeyValue();
            this.showPayScheCalcPage(processorId);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent args) {
        super.closedCallBack(args);
        String actionId = args.getActionId();
        if ("psd_sche_selectperiod".equals(actionId)) {
            Object returnData = args.getReturnData();
            // Empty return data means the selection form closed without confirming, so no
            // scheduling is started. Otherwise the returned company id is used as the org for the
            // new processor.
            if (EmptyUtil.isNoEmpty(returnData)) {
                Long companyId = (Long)((Map) returnData).get(SCHESELECTPERIODPROP_COMPANY);
                Long scheperiodId = (Long)((Map) returnData).get(SCHESELECTPERIODPROP_SCHEPERIOD);
                List<Long> currencyIds = (List<Long>) ((Map) returnData).get(SCHESELECTPERIODPROP_CURRENCY);

                Date startDate = (Date) ((Map) returnData).get(SCHESELECTPERIODPROP_STARTDATE);
                Date endDate = (Date)((Map) returnData).get(SCHESELECTPERIODPROP_ENDDATE);

                this.invokeStartSche(companyId, scheperiodId, startDate, endDate, currencyIds);
            }
        }
    }

    /**
     * 判断组织是否启用按时调度参数
     */
    private boolean isOnTimeSche(Long orgId) {
        // Reads the "ontimesche" app parameter of the "psd" application for the given org and
        // unboxes it into the decision used by invokeStartSche.
        String appId = AppMetadataCache.getAppInfo("psd").getId();
        return (Boolean) TmcParameterHelper.getAppParameter(appId, orgId, "ontimesche");
    }

    /**
     * 发起调度
     */
    private void invokeStartSche(Long orgId, Long period, Date startDate, Date endDate, List<Long> currencyIds) {
        IPayScheService payScheService = PayScheServiceFactory.getPayScheService();
        PayScheProcessResult<Long> createResult = null;
        // 要求按时调度
        boolean isOnTimeSche = this.isOnTimeSche(orgId);
        // With on-time scheduling the processor is created from the period id and the dates are
        // not passed. Otherwise it is created from the start and end dates and the period id is
        // not passed.
        if (isOnTimeSche) {
            createResult = payScheService.createNewProcessor(orgId, period, currencyIds);
        } else {
            createResult = payScheService.createNewProcessor(orgId, startDate, endDate, currencyIds);
        }

        // On success the result is the new processor's id. Its calculation page opens in a new
        // tab, and the list is refreshed so the new processor shows up.
        if (createResult.isSuccess()) {
            Long processorId = createResult.getResult();
            this.showPayScheCalcPage(processorId);
            // 刷新当前页面
            BillList list = this.getControl("billlistap");
            list.refresh();
        } else {
            List<String> errMsgList = createResult.getErrMsgList();
            // Messages are joined with ';' and the trailing separator is trimmed, so ["A","B"]
            // gives "A;B".
            StringBuilder errMsg = new StringBuilder();
            for (String s : errMsgList) {
                errMsg.append(s).append(';');
            }
            if (!errMsgList.isEmpty()) {
                errMsg.deleteCharAt(errMsg.length() - 1);
            }
            getView().showErrorNotification(errMsg.toString());
        }
    }

    /**
     * Opens psd_schebillcalc as a new main tab and passes the processor id under KEY_PROCESSOR_ID.
     */
    private void showPayScheCalcPage(Long processorId) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("psd_schebillcalc");
        showParameter.setCustomParam("KEY_PROCESSOR_ID", processorId);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        getView().showForm(showParameter);
    }
}
