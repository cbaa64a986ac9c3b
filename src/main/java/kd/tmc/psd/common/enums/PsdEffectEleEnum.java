/*
 * Stored codes of the eight factors a priority rule can be keyed on. SumSchePrimeRule.getDimCate
 * groups them, and the last two fall into its other category.
 */
package kd.tmc.psd.common.enums;

/**
 * 汇总排程优先规则的影响因素（e_effectelement 的值）
 */
public enum PsdEffectEleEnum {
    SUPPLIERGROUP("suppliergroup"), PROJECTGROUP("projectgroup"), SUPPLIERSORT("suppliersort"),
    PROJECTSORT("projectsort"), PAYBILLTYPE("paybilltype"), FUNDFLOWITEM("fundflowitem"),
    EXPECTPAYDATE("expectpaydate"), APPLYDATE("applydate");

    private final String value;

    PsdEffectEleEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
