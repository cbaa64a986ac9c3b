/*
 * Creates a schedule processor (psd_schedealbill) after checking its input; every failed check
 * adds its message and nothing is stored.
 */
package kd.tmc.psd.business.service.paysche.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.psd.business.service.paysche.IPayScheService;
import kd.tmc.psd.business.service.paysche.data.PayScheProcessResult;

/**
 * 付款调度服务实现
 */
public class PayScheServiceImpl implements IPayScheService {

    @Override
    public PayScheProcessResult<Long> createNewProcessor(Long orgId, Long periodId, List<Long> currencyIds) {
        // The org and currency messages come before the period message; e.g. a missing org and a
        // missing period give two messages, in that order.
        List<String> errs = check(orgId, currencyIds);
        if (periodId == null) {
            errs.add(ResManager.loadKDString("请选择调度期间。", "PayScheService_2", "tmc-psd-formplugin"));
        }
        // The period is the only extra field passed on; when there are errors it is never read.
        return create(errs, orgId, currencyIds, "scheperiod", periodId);
    }

    @Override
    public PayScheProcessResult<Long> createNewProcessor(Long orgId, Date startDate, Date endDate, List<Long> currencyIds) {
        List<String> errs = check(orgId, currencyIds);
        // A missing date skips the order check, so one message covers either date or both being
        // null.
        if (startDate == null || endDate == null) {
            errs.add(ResManager.loadKDString("请选择开始日期和结束日期。", "PayScheService_3", "tmc-psd-formplugin"));
        } else if (startDate.after(endDate)) {
            errs.add(ResManager.loadKDString("开始日期不能晚于结束日期。", "PayScheService_4", "tmc-psd-formplugin"));
        }
        // Both dates are passed even when null, because create returns on errors before it uses
        // them.
        return create(errs, orgId, currencyIds, "startdate", startDate, "enddate", endDate);
    }

    private List<String> check(Long orgId, List<Long> currencyIds) {
        List<String> errs = new ArrayList<>();
        if (orgId == null) {
            errs.add(ResManager.loadKDString("请选择组织。", "PayScheService_1", "tmc-psd-formplugin"));
        }
        // A null currency list and an empty one get the same message.
        if (currencyIds == null || currencyIds.isEmpty()) {
            errs.add(ResManager.loadKDString("请选择币种。", "PayScheService_5", "tmc-psd-formplugin"));
        }
        return errs;
    }

    // keyVals: field, value, field, value ...
    private PayScheProcessResult<Long> create(List<String> errs, Long orgId, List<Long> currencyIds, Object... keyVals) {
        // Any error returns a null id together with the same message list.
        if (!errs.isEmpty()) {
            return new PayScheProcessResult<>(null, errs);
        }
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("psd_schedealbill");
        bill.set("org", orgId);
        // Currency ids are set as an array holding one entry per selected currency.
        bill.set("currency", currencyIds.toArray());
        bill.set("billstatus", "A");
        // keyVals is read in pairs, so its length must be even; e.g. (startdate, d1, enddate, d2)
        // sets two fields, and an odd length would read past the end.
        for (int i = 0; i < keyVals.length; i += 2) {
            bill.set((String) keyVals[i], keyVals[i + 1]);
        }
        // The bill number is built from the primary key read after this first save, so a second
        // save is needed to store it; e.g. id 1234 gives billno PSD1234.
        SaveServiceHelper.save(new DynamicObject[]{bill});
        Long id = (Long) bill.getPkValue();
        bill.set("billno", "PSD" + id);
        SaveServiceHelper.save(new DynamicObject[]{bill});
        // The success path reuses the empty error list, so isSuccess is true.
        return new PayScheProcessResult<>(id, errs);
    }
}
