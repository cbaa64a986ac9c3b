// Replacement of the treasury library's bank account status enum.
package kd.tmc.fbp.common.enums;

public enum BankAcctStatusEnum {
    NORMAL("normal");

    private final String value;

    BankAcctStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
