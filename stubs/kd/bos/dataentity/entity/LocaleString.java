// Stand-in for the host platform's multi-language text: one value only.
package kd.bos.dataentity.entity;

import java.util.Objects;

public class LocaleString implements ILocaleString {
    private String value;

    public LocaleString() {
        this("");
    }

    public LocaleString(String value) {
        this.value = value;
    }

    public String getLocaleValue() {
        return value;
    }

    public void setLocaleValue(String value) {
        this.value = value;
    }

    public boolean equals(Object o) {
        return o instanceof LocaleString l && Objects.equals(value, l.value);
    }

    public int hashCode() {
        return Objects.hashCode(value);
    }

    public String toString() {
        return value == null ? "" : value;
    }
}
