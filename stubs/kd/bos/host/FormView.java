// Stand-in for the host platform's form view: one open page of the console host, recording what it
// showed (notifications, hidden and must-input keys, captions, returned data) for the console and tests.
package kd.bos.host;

import java.util.*;

import kd.bos.dataentity.entity.*;
import kd.bos.dataentity.metadata.dynamicobject.*;
import kd.bos.entity.datamodel.*;
import kd.bos.entity.property.*;
import kd.bos.form.*;
import kd.bos.form.control.*;
import kd.bos.form.field.*;
import kd.bos.form.plugin.*;
import kd.bos.list.*;
import kd.bos.orm.query.*;

public class FormView implements IFormView {
    private static int seq;
    private final String pageId = String.valueOf(++seq);
    private final FormHost host;
    final FormView parent;
    final FormShowParameter fsp;
    /** The form id, or for a list the entity listed. */
    final String entity;
    final List<AbstractFormPlugin> plugins = new ArrayList<>();
    AbstractFormDataModel model;
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final List<String> notifications = new ArrayList<>();
    private final Set<String> hidden = new TreeSet<>();
    private final Set<String> mustInput = new TreeSet<>();
    private final Map<String, String> captions = new TreeMap<>();
    final Map<String, int[]> selectRows = new HashMap<>();
    Object returned;
    ConfirmCallBackListener confirm;
    List<DynamicObject> records;
    List<DynamicObject> selected = new ArrayList<>();
    DynamicObject current;
    FormView f7Target;
    String f7Key;
    int f7Row;

    FormView(FormHost host, FormView parent, FormShowParameter fsp) {
        this.host = host;
        this.parent = parent;
        this.fsp = fsp;
        entity = fsp instanceof ListShowParameter l ? l.getBillFormId() : fsp.getFormId();
        records = fsp instanceof ListShowParameter ? new ArrayList<>() : null;
    }

    public FormHost getHost() { return host; }
    public String getPageId() { return pageId; }
    public IFormView getParentView() { return parent; }
    public FormShowParameter getFormShowParameter() { return fsp; }
    public AbstractFormDataModel getModel() { return model; }

    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        return (T) controls.computeIfAbsent(key.toLowerCase(), k -> newControl(key));
    }

    private Control newControl(String key) {
        Metadata.FormMeta meta = Metadata.form(entity);
        String kind = meta == null ? null : meta.getControls().get(key.toLowerCase());
        if ("filtergrid".equals(kind)) { return new FilterGrid(key, this); }
        if ("billlist".equals(kind)) { return new BillList(key, this); }
        DynamicProperty p = model.getDataEntityType().findProperty(key);
        if (p instanceof EntryProp) { return new EntryGrid(key, this); }
        if (p instanceof BasedataProp || p instanceof MulBasedataProp) { return new BasedataEdit(key, this); }
        if (p instanceof MulComboProp) { return new MulComboEdit(key, this); }
        return p != null ? new FieldEdit(key, this) : new Control(key, this);
    }

    public void showForm(FormShowParameter parameter) { host.open(parameter, this); }

    public void returnDataToParent(Object data) {
        returned = data;
        host.print("returned " + FormHost.fmt(data));
    }

    public void close() { host.close(this); }
    public void showTipNotification(String text) { note("tip: " + text); }
    public void showSuccessNotification(String text) { note("success: " + text); }
    public void showErrorNotification(String text) { note("error: " + text); }

    private void note(String text) {
        notifications.add(text);
        host.print(text);
    }

    /**
     * Only records the listener and prints the text. Options and type are ignored and no dialog
     * appears, so confirmCallBack runs only when the console's confirm command answers, unlike the
     * platform, which shows a message box to the user.
     */
    public void showConfirm(String text, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener) {
        confirm = listener;
        note("confirm: " + text);
    }

    /**
     * Only records the keys in hidden for show and tests, where the platform would hide or show
     * the controls on the client.
     */
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            if (visible) {
                hidden.remove(key);
            } else {
                hidden.add(key);
            }
        }
    }

    /**
     * Does nothing here, while the platform's updateView pushes model changes to the client.
     */
    public void updateView() { }
    /**
     * Here it only forgets the rows picked with the console's select command for that entry, where
     * the platform redraws that control on the client.
     */
    public void updateView(String key) { selectRows.remove(key); }
    public List<String> getNotifications() { return notifications; }
    public Set<String> getHidden() { return hidden; }
    public Set<String> getMustInput() { return mustInput; }
    public Map<String, String> getCaptions() { return captions; }

    /** For a list or lookup list: the records its filters match. */
    public List<DynamicObject> getListRecords() { return records; }
    public List<DynamicObject> getSelected() { return selected; }
    public DynamicObject getCurrent() { return current; }
    public int[] getSelectRows(String entry) { return selectRows.getOrDefault(entry, new int[0]); }

    public void refresh() {
        if (records != null) {
            records = Store.query(entity, ((ListShowParameter) fsp).getListFilterParameter().getQFilters()
                .toArray(new QFilter[0]));
            selected = selected.stream().filter(r -> Store.get(entity, r.getPkValue()) != null).toList();
        }
    }

    public static ListSelectedRowCollection rows(List<DynamicObject> records) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (DynamicObject r : records) {
            ListSelectedRow row = new ListSelectedRow(r.getPkValue());
            row.setName(r.getString("name"));
            row.setBillNo(r.get("billno") != null ? r.getString("billno") : r.getString("number"));
            rows.add(row);
        }
        return rows;
    }

    /** A console cell action on ROW of an entry field focuses that row first. */
    void focus(String key, String row) {
        String entry = row == null ? null : model.entryOf(key);
        if (entry != null) { model.setEntryCurrentRowIndex(entry, Integer.parseInt(row)); }
    }

    /** The text of `show`. */
    String describe() {
        StringBuilder b = new StringBuilder(records != null ? "list " : "form ").append(entity);
        b.append(" page ").append(pageId).append('\n');
        if (records != null) {
            records.forEach(r -> b.append(FormHost.record(r)).append('\n'));
            line(b, "selected", selected.stream().map(DynamicObject::getPkValue).toList());
        } else {
            DynamicObject d = model.getDataEntity();
            for (DynamicProperty p : model.getDataEntityType().getProperties()) {
                if (!(p instanceof EntryProp)) {
                    b.append("  ").append(p.getName()).append('=').append(FormHost.fmt(d.get(p.getName()))).append('\n');
                }
            }
            for (EntryProp e : model.getDataEntityType().getEntries()) {
                b.append("entry ").append(e.getName()).append(" focus ");
                b.append(model.getEntryCurrentRowIndex(e.getName())).append('\n');
                DynamicObjectCollection rows = d.getDynamicObjectCollection(e.getName());
                for (int i = 0; i < rows.size(); i++) {
                    b.append("  ").append(i).append(':');
                    for (DynamicProperty p : e.getItemType().getProperties()) {
                        b.append(' ').append(p.getName()).append('=').append(FormHost.fmt(rows.get(i).get(p.getName())));
                    }
                    b.append('\n');
                }
            }
        }
        line(b, "hidden", hidden);
        line(b, "must input", mustInput);
        line(b, "captions", captions.entrySet());
        for (Control c : controls.values()) {
            if (c instanceof FilterGrid g) {
                line(b, "filter columns", g.getFilterColumns().stream()
                    .map(m -> m.get("fieldName").equals(m.get("fieldCaption")) ? m.get("fieldName")
                    : m.get("fieldName") + "(" + m.get("fieldCaption") + ")").toList());
            }
        }
        line(b, "notifications", notifications);
        return b.toString();
    }

    private static void line(StringBuilder b, String title, Collection<?> items) {
        if (!items.isEmpty()) {
            b.append(title).append(": ").append(String.join(" | ", items.stream().map(String::valueOf).toList())).append('\n');
        }
    }
}
