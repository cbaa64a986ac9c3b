// Stand-in for the host platform's query filter, evaluated in memory against records.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.*;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public static QFilter isNotNull(String property) {
        return new QFilter(property, "is not null", null);
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean test(DynamicObject record) {
        List<Object> leaves = new ArrayList<>();
        collect(record, property.split("\\."), 0, leaves);
        return leaves.stream().anyMatch(this::matches) && ands.stream().allMatch(f -> f.test(record));
    }

    private static void collect(Object v, String[] path, int i, List<Object> out) {
        if (v instanceof Collection<?> c && i < path.length) {
            c.forEach(e -> collect(e, path, i, out));
        } else if (i == path.length || !(v instanceof DynamicObject)) {
            out.add(i == path.length ? v : null);
        } else {
            collect(((DynamicObject) v).get(path[i]), path, i + 1, out);
        }
    }

    private boolean matches(Object v) {
        switch (cp) {
            case "=": return same(v, value);
            case "!=": return !same(v, value);
            case "in": return values().stream().anyMatch(x -> same(v, x));
            case "not in": return values().stream().noneMatch(x -> same(v, x));
            case "is not null": return plain(v) != null && !plain(v).toString().isBlank();
            // Compares other than these five, such as ">" or "like", throw here, while the
            // platform's QFilter accepts them.
            default: throw new IllegalArgumentException("QFilter: unknown compare " + cp);
        }
    }

    private Collection<?> values() {
        return value instanceof Collection<?> c ? c : value instanceof Object[] a ? Arrays.asList(a) : Collections.singletonList(value);
    }

    private static boolean same(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a instanceof Number x && b instanceof Number y) {
            return new BigDecimal(x.toString()).compareTo(new BigDecimal(y.toString())) == 0;
        }
        return Objects.equals(a == null ? null : a.toString(), b == null ? null : b.toString());
    }

    private static Object plain(Object v) {
        if (v instanceof DynamicObject d) {
            return d.getPkValue();
        }
        return v instanceof Boolean b ? (b ? "1" : "0") : v;
    }

    public String toString() {
        String v = value instanceof Object[] a ? Arrays.toString(a) : String.valueOf(value);
        StringBuilder s = new StringBuilder(property + " " + cp + ("is not null".equals(cp) ? "" : " " + v));
        ands.forEach(f -> s.append(" and ").append(f));
        return s.toString();
    }
}
