// Stand-in for the host platform's database: records by entity and id, loaded from data/*.json.
package kd.bos.host;

import java.io.File;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.nio.file.Files;
import java.util.*;
import java.util.stream.Collectors;

import com.alibaba.fastjson.*;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.*;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.*;
import kd.bos.orm.query.QFilter;

public class Store {
    private static final Map<String, TreeMap<Long, DynamicObject>> DATA = new HashMap<>();
    /** Types of the entities without a form file, built from their records' keys. */
    static final Map<String, MainEntityType> INFERRED = new HashMap<>();

    /** Clears the store and loads every data/ENTITY.json of the class path. */
    public static void reset() {
        DATA.clear();
        INFERRED.clear();
        Map<String, JSONArray> files = new TreeMap<>();
        try {
            for (URL dir : Collections.list(Store.class.getClassLoader().getResources("data"))) {
                for (File f : new File(dir.toURI()).listFiles((d, n) -> n.endsWith(".json"))) {
                    files.put(f.getName().replace(".json", ""), JSON.parseArray(Files.readString(f.toPath()), Feature.OrderedField));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot load data/*.json", e);
        }
        files.forEach((entity, records) -> records.forEach(r -> infer(entity, (JSONObject) r)));
        files.forEach((entity, records) -> records.forEach(r -> save(build(Metadata.type(entity), (JSONObject) r))));
    }

    /** Adds a record given as a JSON object; returns the stored record. */
    public static DynamicObject insert(String entity, String json) {
        JSONObject o = JSON.parseObject(json, Feature.OrderedField);
        infer(entity, o);
        return get(entity, save(build(Metadata.type(entity), o)));
    }

    public static DynamicObject get(String entity, Object id) {
        return id == null ? null : records(entity).get(Long.valueOf(id.toString()));
    }

    /** The records matching every filter, sorted by id. */
    public static List<DynamicObject> query(String entity, QFilter... filters) {
        return records(entity).values().stream().filter(d -> Arrays.stream(filters).allMatch(f -> f == null || f.test(d)))
            .collect(Collectors.toList());
    }

    /** Stores a copy of the record under its entity; a record without id gets max id + 1 first. */
    public static Object save(DynamicObject record) {
        TreeMap<Long, DynamicObject> records = records(record.getDataEntityType().getName());
        long id = record.getLong("id");
        if (id == 0) {
            // New ids here are the highest stored id plus one (an empty store gives 1, highest 7
            // gives 8), whereas the platform draws ids from its own long-id generator, so they are
            // not consecutive there.
            id = records.isEmpty() ? 1 : records.lastKey() + 1;
            record.set("id", id);
        }
        records.put(id, copy(record));
        return id;
    }

    public static void delete(String entity, Object id) {
        records(entity).remove(Long.valueOf(id.toString()));
    }

    /** A copy with its own rows; the records it refers to are shared. */
    public static DynamicObject copy(DynamicObject record) {
        DynamicObject c = new DynamicObject(record.getDataEntityType());
        record.getValues().forEach((k, v) -> c.getValues().put(k, v instanceof DynamicObjectCollection rows ? copyRows(rows)
            : v instanceof LocaleString l ? new LocaleString(l.getLocaleValue()) : v));
        return c;
    }

    private static DynamicObjectCollection copyRows(DynamicObjectCollection rows) {
        DynamicObjectCollection c = new DynamicObjectCollection(rows.getDynamicObjectType());
        rows.forEach(r -> c.add(copy(r)));
        return c;
    }

    private static TreeMap<Long, DynamicObject> records(String entity) {
        return DATA.computeIfAbsent(entity, k -> new TreeMap<>());
    }

    private static DynamicObject build(DynamicObjectType type, JSONObject o) {
        DynamicObject d = new DynamicObject(type);
        o.forEach((k, v) -> d.set(k, value(type.getProperty(k), v)));
        return d;
    }

    private static Object value(DynamicProperty p, Object v) {
        if (v instanceof JSONObject o) {
            String base = p instanceof BasedataProp b ? b.getBaseEntityId() : null;
            return build(base != null ? Metadata.type(base) : infer(new DynamicObjectType(""), o), o);
        }
        if (v instanceof JSONArray a && p instanceof EntryProp e) {
            DynamicObjectCollection rows = new DynamicObjectCollection(e.getItemType());
            a.forEach(r -> rows.add(build(e.getItemType(), (JSONObject) r)));
            return rows;
        }
        if (v instanceof JSONArray a) {
            return a.stream().map(x -> value(null, x)).toList();
        }
        return v instanceof Integer || v instanceof Long || v instanceof BigInteger ? ((Number) v).longValue() : v;
    }

    private static void infer(String entity, JSONObject o) {
        if (Metadata.form(entity) == null) {
            infer(Metadata.type(entity), o);
        }
    }

    /** Adds the keys of a JSON record that the type lacks: objects as base data, arrays as entries. */
    private static DynamicObjectType infer(DynamicObjectType type, JSONObject o) {
        o.forEach((k, v) -> {
            DynamicProperty p = type.getProperty(k);
            if (v instanceof JSONArray a && (p == null || p instanceof EntryProp)) {
                EntryProp e = p == null ? new EntryProp(k, new DynamicObjectType(k)) : (EntryProp) p;
                a.forEach(r -> infer(e.getItemType(), (JSONObject) r));
                type.addProperty(e);
            } else if (p == null && v != null && !(type instanceof MainEntityType && "id".equalsIgnoreCase(k))) {
                type.addProperty(v instanceof JSONObject ? new BasedataProp(k, null) : new DynamicProperty(k,
                    v instanceof String ? "text" : v instanceof Boolean ? "boolean" : v instanceof BigDecimal ? "decimal" : "long"));
            }
        });
        return type;
    }
}
