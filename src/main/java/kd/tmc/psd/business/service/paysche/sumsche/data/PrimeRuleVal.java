/*
 * A name and value string pair for one priority-rule entry. The no-argument constructor and
 * setters let fastjson read lists of these from JSON, and the name is what printed orders show.
 */
package kd.tmc.psd.business.service.paysche.sumsche.data;

/**
 * 优先规则中的一个值：名称和值（基础资料id）
 */
public class PrimeRuleVal {
    private String name;
    private String value;

    public PrimeRuleVal() {
    }

    public PrimeRuleVal(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
