/*
 * Maps default-value schemes to the schedule fields they apply to: CONDITION covers only
 * settletype, paymentchannel and acctbank, while CONST has no fields and so applies to all.
 * getProposalByField returns matches in declaration order: a preset field gets both schemes, any
 * other field only CONST.
 */
package kd.tmc.psd.common.enums;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 默认值方案（psd_defaultproposal 的编码），fields 为适用的排程单字段，空为全部字段
 */
public enum DefaultProposalEnum {
    CONDITION("1", "settletype", "paymentchannel", "acctbank"),
    CONST("2");

    private final String value;
    private final List<String> fields;

    DefaultProposalEnum(String value, String... fields) {
        this.value = value;
        this.fields = Arrays.asList(fields);
    }

    public String getValue() {
        return value;
    }

    public static List<DefaultProposalEnum> getProposalByField(String schebillprop) {
        return Arrays.stream(values()).filter(t -> t.fields.isEmpty() || t.fields.contains(schebillprop))
            .collect(Collectors.toList());
    }
}
