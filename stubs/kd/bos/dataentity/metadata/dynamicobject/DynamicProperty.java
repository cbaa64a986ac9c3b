// Stand-in for the host platform's entity property: kind, default value and value conversion.
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.*;
import kd.bos.dataentity.metadata.IMetadata;

public class DynamicProperty implements IMetadata {
    private final String name;
    private final String kind;
    private Object defaultValue;
    private String[] sumOf;

    public DynamicProperty(String name, String kind) {
        this.name = name;
        this.kind = kind;
    }

    public String getName() {
        return name;
    }

    /** The metadata kind word: text, muliLang, integer, decimal, boolean, date, basedata, ..., entry. */
    public String getKind() {
        return kind;
    }

    public Object getDefaultValue() {
        return convert(defaultValue);
    }

    /** The raw default= option of the metadata. */
    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    /** The fields this decimal is the sum of (sum=a+b), or null. */
    public String[] getSumOf() {
        return sumOf;
    }

    public void setSumOf(String[] sumOf) {
        this.sumOf = sumOf;
    }

    public Class<?> getPropertyType() {
        return switch (kind) {
            case "muliLang" -> LocaleString.class;
            case "integer" -> Integer.class;
            case "long" -> Long.class;
            case "decimal" -> BigDecimal.class;
            case "boolean" -> Boolean.class;
            case "date" -> Date.class;
            case "basedata", "itemclass" -> DynamicObject.class;
            case "mulbasedata", "entry" -> DynamicObjectCollection.class;
            default -> String.class;
        };
    }

    /** Turns a raw value into the stored kind; null gives the zero value of numbers, texts and booleans. */
    public Object convert(Object v) {
        String s = v == null ? "" : v.toString().trim();
        return switch (kind) {
            case "decimal" -> s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
            case "integer" -> s.isEmpty() ? 0 : v instanceof Number n ? n.intValue() : Integer.parseInt(s);
            case "long" -> s.isEmpty() ? null : v instanceof Number n ? n.longValue() : Long.valueOf(s);
            case "boolean" -> "true".equalsIgnoreCase(s) || "1".equals(s);
            case "muliLang" -> v instanceof LocaleString ? v : new LocaleString(s);
            case "date" -> s.isEmpty() ? null : v instanceof Date ? v : v instanceof Number n ? new Date(n.longValue()) : date(s);
            case "text", "combo", "mulcombo" -> v == null ? null : v.toString();
            default -> v;
        };
    }

    private static Date date(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(s);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
