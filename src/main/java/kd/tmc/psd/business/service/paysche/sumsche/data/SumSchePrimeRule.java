/*
 * Holds one factor's values in priority order, read from JSON and written back to it. A
 * classification factor stores a flat list of values. Every other factor is read as a list of
 * groups, each group being a list of values. printVal renders the order for display, and valToJson
 * writes the list back in the same shape it was read.
 */
package kd.tmc.psd.business.service.paysche.sumsche.data;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import org.apache.commons.lang3.StringUtils;

import kd.tmc.psd.common.enums.PsdEffectEleEnum;

/**
 * 汇总排程优先规则：一个影响因素的值按优先次序排列（分类为值，分组为值的列表）
 */
public class SumSchePrimeRule<T> {
    /**
     * Earlier entries rank higher, as the ">" that printVal puts between them shows.
     */
    private final List<T> sortedValList;

    private SumSchePrimeRule(List<T> sortedValList) {
        this.sortedValList = sortedValList;
    }

    /** 1 分类；2 供应商分组，3 项目分组，4 付款单类型/资金流向项目；0 其他 */
    public static int getDimCate(String effectEle) {
        if (PsdEffectEleEnum.SUPPLIERSORT.getValue().equals(effectEle)
                || PsdEffectEleEnum.PROJECTSORT.getValue().equals(effectEle)) {
            return 1;
        } else if (PsdEffectEleEnum.SUPPLIERGROUP.getValue().equals(effectEle)) {
            return 2;
        } else if (PsdEffectEleEnum.PROJECTGROUP.getValue().equals(effectEle)) {
            return 3;
        } else if (PsdEffectEleEnum.PAYBILLTYPE.getValue().equals(effectEle)
                || PsdEffectEleEnum.FUNDFLOWITEM.getValue().equals(effectEle)) {
            return 4;
        }
        // Reached by null and by every factor not matched above, such as expectpaydate and
        // applydate.
        return 0;
    }

    public static SumSchePrimeRule<PrimeRuleVal> createTypeRuleFromJson(String effectEle, String json) {
        // Blank or null JSON gives an empty order instead of failing.
        return new SumSchePrimeRule<>(StringUtils.isBlank(json) ? new ArrayList<>()
                : JSON.parseArray(json, PrimeRuleVal.class));
    }

    public static SumSchePrimeRule<List<PrimeRuleVal>> createGrpRuleFromJson(String effectEle, String json) {
        return new SumSchePrimeRule<>(StringUtils.isBlank(json) ? new ArrayList<>()
                : JSON.parseObject(json, new TypeReference<List<List<PrimeRuleVal>>>() {}));
    }

    public static SumSchePrimeRule<?> createRuleFromJson(String effectEle, String json) {
        // Only category 1 is read flat; categories 2, 3, 4 and 0 are all read as lists of groups,
        // so expectpaydate rules are also expected as nested lists.
        return getDimCate(effectEle) == 1 ? createTypeRuleFromJson(effectEle, json)
                : createGrpRuleFromJson(effectEle, json);
    }

    public List<T> getSortedValList() {
        return sortedValList;
    }

    /** 可读的次序，如 A>B>C 或 [A,B]>[C] */
    public String printVal() {
        return sortedValList.stream().map(SumSchePrimeRule::printOne).collect(Collectors.joining(">"));
    }

    /**
     * Recurses into lists, so a group prints as [A,B]; any other element must be a PrimeRuleVal.
     * E.g. groups [A,B] and [C] print as [A,B]>[C], and an empty order prints as an empty string.
     */
    private static String printOne(Object val) {
        if (val instanceof List) {
            return ((List<?>) val).stream().map(SumSchePrimeRule::printOne).collect(Collectors.joining(",", "[", "]"));
        }
        return ((PrimeRuleVal) val).getName();
    }

    /**
     * The output has the same shape as the input, so createRuleFromJson with the same factor reads
     * it back.
     */
    public String valToJson() {
        return JSON.toJSONString(sortedValList);
    }
}
