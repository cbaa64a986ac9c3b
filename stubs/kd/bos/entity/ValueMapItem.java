// Stand-in for the host platform's combo item.
package kd.bos.entity;

public class ValueMapItem {
    private final String value;
    private final String name;

    public ValueMapItem(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /**
     * Always gives an empty image key here, because this stub's combo item is built without one;
     * the platform's combo item returns the image key it was given.
     */
    public String getImageKey() {
        return "";
    }
}
