/*
 * Mutable bean with three fields (orgId, dimType, periodTypeId) and the default constructor and
 * setters that JSON binding needs. Each field stays null until it is set.
 */
package kd.tmc.psd.business.service.paysche.data;

/**
 * 排款处理器信息（由JSON读出）
 */
public class PayScheProcessorInfo {
    private Long orgId;
    private String dimType;
    private Long periodTypeId;

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public String getDimType() {
        return dimType;
    }

    public void setDimType(String dimType) {
        this.dimType = dimType;
    }

    public Long getPeriodTypeId() {
        return periodTypeId;
    }

    public void setPeriodTypeId(Long periodTypeId) {
        this.periodTypeId = periodTypeId;
    }
}
