/*
 * Creates a schedule processor for an organization and its currencies, bounded either by a period
 * id or by a date range; the result holds the new id or error messages.
 */
package kd.tmc.psd.business.service.paysche;

import java.util.Date;
import java.util.List;

import kd.tmc.psd.business.service.paysche.data.PayScheProcessResult;

/**
 * 付款调度服务
 */
public interface IPayScheService {

    PayScheProcessResult<Long> createNewProcessor(Long orgId, Long periodId, List<Long> currencyIds);

    PayScheProcessResult<Long> createNewProcessor(Long orgId, Date startDate, Date endDate, List<Long> currencyIds);
}
