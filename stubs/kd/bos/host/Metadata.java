// Stand-in for the host platform's metadata loader: forms/FORMID.json on the class path.
package kd.bos.host;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.function.Function;

import com.alibaba.fastjson.*;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.*;

public class Metadata {
    private static final Map<String, FormMeta> FORMS = new HashMap<>();

    /** The form of forms/FORMID.json, or null when there is none. */
    public static FormMeta form(String formId) {
        if (!FORMS.containsKey(formId)) {
            try (InputStream in = Metadata.class.getClassLoader().getResourceAsStream("forms/" + formId + ".json")) {
                FORMS.put(formId, in == null ? null : new FormMeta(formId,
                    JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField)));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return FORMS.get(formId);
    }

    /** The entity's type: from its form file, else built from its records (empty if none). */
    public static MainEntityType type(String entity) {
        FormMeta f = form(entity);
        return f != null ? f.getType() : Store.INFERRED.computeIfAbsent(entity, MainEntityType::new);
    }

    private static DynamicObjectType fields(DynamicObjectType type, JSONObject fields) {
        if (fields != null) {
            fields.forEach((k, v) -> type.addProperty(property(k, v.toString().split(";"))));
        }
        return type;
    }

    /** A field spec: kind[:argument][;default=V][;sum=a+b]. */
    private static DynamicProperty property(String name, String[] spec) {
        String[] kind = spec[0].trim().split(":", 2);
        String arg = kind.length > 1 ? kind[1].trim() : "";
        DynamicProperty p = switch (kind[0]) {
            case "basedata" -> new BasedataProp(name, arg);
            case "itemclass" -> new ItemClassProp(name, arg);
            case "mulbasedata" -> new MulBasedataProp(name, arg);
            case "combo" -> new ComboProp(name, items(arg));
            case "mulcombo" -> new MulComboProp(name, items(arg));
            default -> new DynamicProperty(name, kind[0]);
        };
        for (int i = 1; i < spec.length; i++) {
            String[] option = spec[i].trim().split("=", 2);
            if ("default".equals(option[0])) {
                p.setDefaultValue(option[1]);
            } else if ("sum".equals(option[0])) {
                p.setSumOf(option[1].split("\\+"));
            }
        }
        return p;
    }

    private static List<ValueMapItem> items(String arg) {
        List<ValueMapItem> items = new ArrayList<>();
        for (String item : arg.isEmpty() ? new String[0] : arg.split(",")) {
            String[] vn = item.split("=", 2);
            items.add(new ValueMapItem(vn[0].trim(), vn[vn.length - 1].trim()));
        }
        return items;
    }

    public static class FormMeta {
        private final JSONObject json;
        private final MainEntityType type;

        FormMeta(String id, JSONObject json) {
            this.json = json;
            type = (MainEntityType) fields(new MainEntityType(id), json.getJSONObject("fields"));
            map("entries", v -> (JSONObject) v).forEach((k, v) ->
                type.addProperty(new EntryProp(k, fields(new DynamicObjectType(k), v))));
        }

        public List<String> getPlugins() {
            return list("plugins");
        }

        public List<String> getListPlugins() {
            return list("listPlugins");
        }

        public Map<String, String> getControls() {
            return map("controls", String::valueOf);
        }

        public Map<String, String> getOperations() {
            return map("operations", String::valueOf);
        }

        public Map<String, Integer> getRows() {
            return map("rows", v -> ((Number) v).intValue());
        }

        public MainEntityType getType() {
            return type;
        }

        private List<String> list(String key) {
            JSONArray a = json.getJSONArray(key);
            return a == null ? new ArrayList<>() : new ArrayList<>(a.toJavaList(String.class));
        }

        private <T> Map<String, T> map(String key, Function<Object, T> f) {
            Map<String, T> m = new LinkedHashMap<>();
            JSONObject j = json.getJSONObject(key);
            if (j != null) {
                j.forEach((k, v) -> m.put(k, f.apply(v)));
            }
            return m;
        }
    }
}
