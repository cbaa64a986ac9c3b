/*
 * Two reasons a default account takes effect, org and bankcategory, each keeping its stored code.
 */
package kd.tmc.psd.common.enums;

/**
 * 描述：默认账户生效原因
 */
public enum EffectReasonEnum {

    ORG("org"),
    BANKCATEGORY("bankcategory");

    private final String value;

    EffectReasonEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
