/*
 * Lists three default account types, each with a stored code and a display name loaded through
 * ResManager under its own key. get maps a stored code back to its constant and returns null for
 * null or unknown codes.
 */
package kd.tmc.psd.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 描述：默认账户类型
 */
public enum DefaultAccountTypeEnum {

    BANK("bank", "银行账户", "DefaultAccountTypeEnum_0"),
    VIRTUAL("virtual", "虚拟账户", "DefaultAccountTypeEnum_1"),
    INNER("inner", "内部账户", "DefaultAccountTypeEnum_2");

    private final String value;
    private final String name;
    private final String key;

    DefaultAccountTypeEnum(String value, String name, String key) {
        this.value = value;
        this.name = name;
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return ResManager.loadKDString(name, key, "tmc-psd-formplugin");
    }

    public static DefaultAccountTypeEnum get(String value) {
        for (DefaultAccountTypeEnum type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
