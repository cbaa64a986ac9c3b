// Stand-in for the host platform's form data model: one data entity with its entries, firing
// propertyChanged on the view's plug-ins when a value really changes.
package kd.bos.entity.datamodel;

import java.math.*;
import java.util.*;

import kd.bos.dataentity.entity.*;
import kd.bos.dataentity.metadata.dynamicobject.*;
import kd.bos.entity.*;
import kd.bos.entity.datamodel.events.*;
import kd.bos.entity.property.*;
import kd.bos.form.plugin.*;

public class AbstractFormDataModel implements IDataModel {
    private final MainEntityType type;
    private final DynamicObject data;
    private final List<AbstractFormPlugin> plugins;
    private final Map<String, Integer> focus = new HashMap<>();
    private int init;

    public AbstractFormDataModel(MainEntityType type, DynamicObject data, List<AbstractFormPlugin> plugins) {
        this.type = type;
        this.data = data;
        this.plugins = plugins;
    }

    public MainEntityType getDataEntityType() { return type; }
    public DynamicObject getDataEntity() { return data; }
    /**
     * The includeEntry flag is ignored here, and the stub hands back its single data entity with
     * every entry row already in it. The platform's model can first load entry data when the flag
     * is true.
     */
    public DynamicObject getDataEntity(boolean includeEntry) { return data; }
    public Object getValue(String key) { return getValue(key, -1); }

    public Object getValue(String key, int row) {
        property(key);
        DynamicObject o = target(key, row);
        return o == null ? null : o.get(key);
    }

    public void setValue(String key, Object value) { setValue(key, value, -1); }

    public void setValue(String key, Object value, int row) {
        DynamicProperty p = property(key);
        DynamicObject o = target(key, row);
        if (o == null) { return; }
        String entry = entryOf(key);
        int r = entry == null ? 0 : row < 0 ? getEntryCurrentRowIndex(entry) : row;
        Object old = o.get(key);
        Object oldKey = key(old);
        o.set(p.getName(), value);
        for (DynamicProperty s : o.getDataEntityType().getProperties()) {
            if (s.getSumOf() != null && Arrays.stream(s.getSumOf()).anyMatch(p.getName()::equalsIgnoreCase)) {
                BigDecimal sum = BigDecimal.ZERO;
                for (String f : s.getSumOf()) { sum = sum.add(o.getBigDecimal(f)); }
                o.set(s.getName(), sum);
            }
        }
        Object now = o.get(key);
        if (init == 0 && !Objects.equals(oldKey, key(now))) {
            PropertyChangedArgs e = new PropertyChangedArgs(this, p, new ChangeData[] {new ChangeData(r, old, now)});
            for (AbstractFormPlugin plugin : plugins) { plugin.propertyChanged(e); }
        }
    }

    /** What a change is judged by: numbers by value, records by id, collections by their ids. */
    private static Object key(Object v) {
        if (v instanceof BigDecimal b) { return b.stripTrailingZeros(); }
        if (v instanceof DynamicObject d) { return d.getPkValue(); }
        if (v instanceof Collection<?> c) {
            return c.stream().map(e -> e instanceof DynamicObject d && d.get("fbasedataid_id") != null
                ? d.get("fbasedataid_id") : key(e)).toList();
        }
        return "".equals(v) ? null : v;
    }

    public void beginInit() { init++; }
    public void endInit() { init--; }

    public int getEntryCurrentRowIndex(String entry) {
        // with no focus set yet, the first row has it
        Integer row = focus.get(entry.toLowerCase());
        return Math.min(row == null ? 0 : row, getEntryEntity(entry).size() - 1);
    }

    public void setEntryCurrentRowIndex(String entry, int row) { focus.put(entry.toLowerCase(), row); }
    public DynamicObjectCollection getEntryEntity(String entry) { return data.getDynamicObjectCollection(entry); }
    public DynamicObject getEntryRowEntity(String entry, int row) { return getEntryEntity(entry).get(row); }

    public int createNewEntryRow(String entry) {
        DynamicObjectCollection rows = getEntryEntity(entry);
        rows.addNew();
        setEntryCurrentRowIndex(entry, rows.size() - 1);
        return rows.size() - 1;
    }

    public int[] batchCreateNewEntryRow(String entry, int count) {
        int[] rows = new int[count];
        for (int i = 0; i < count; i++) {
            rows[i] = createNewEntryRow(entry);
        }
        return rows;
    }

    public void deleteEntryRow(String entry, int row) {
        DynamicObjectCollection rows = getEntryEntity(entry);
        if (row >= 0 && row < rows.size()) { rows.remove(row); }
    }

    public void deleteEntryData(String entry) {
        getEntryEntity(entry).clear();
        setEntryCurrentRowIndex(entry, -1);
    }

    /** The entry holding field key, or null for a header field. */
    public String entryOf(String key) {
        if (type.getProperty(key) == null) {
            for (EntryProp e : type.getEntries()) {
                if (e.getItemType().getProperty(key) != null) { return e.getName(); }
            }
        }
        return null;
    }

    private DynamicProperty property(String key) {
        DynamicProperty p = type.findProperty(key);
        if (p == null) { throw new IllegalArgumentException("no field " + key + " in " + type.getName()); }
        return p;
    }

    private DynamicObject target(String key, int row) {
        String entry = entryOf(key);
        if (entry == null) { return data; }
        DynamicObjectCollection rows = getEntryEntity(entry);
        int r = row < 0 ? getEntryCurrentRowIndex(entry) : row;
        return r >= 0 && r < rows.size() ? rows.get(r) : null;
    }
}
