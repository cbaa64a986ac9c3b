// Stand-in for the host platform itself: a console that opens forms, runs their plug-ins' events and
// prints what happened (see README for the commands).
package kd.bos.host;

import java.io.*;
import java.math.*;
import java.nio.charset.*;
import java.text.*;
import java.util.*;
import java.util.stream.*;

import kd.bos.bill.*;
import kd.bos.dataentity.entity.*;
import kd.bos.dataentity.metadata.dynamicobject.*;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.*;
import kd.bos.entity.datamodel.*;
import kd.bos.entity.operate.result.*;
import kd.bos.entity.property.*;
import kd.bos.form.*;
import kd.bos.form.control.*;
import kd.bos.form.control.events.*;
import kd.bos.form.events.*;
import kd.bos.form.field.*;
import kd.bos.form.field.events.*;
import kd.bos.form.operate.*;
import kd.bos.form.plugin.*;
import kd.bos.list.*;
import kd.bos.list.plugin.*;

public class FormHost {
    private final List<FormView> stack = new ArrayList<>();
    /** Lock table: entity|pk|operation -> page id holding it. */
    private final Map<String, String> locks = new HashMap<>();
    private StringBuilder out = new StringBuilder();
    private Object lastReturned;

    public FormHost() {
        Store.reset();
        FormShowParameter home = new FormShowParameter();
        home.setFormId("home");
        open(home, null);
        out = new StringBuilder();
    }

    public static void main(String[] args) throws Exception {
        PrintStream o = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        FormHost host = new FormHost();
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank() && !line.trim().startsWith("#")) {
                o.print("> " + line.trim() + "\n" + host.run(line));
            }
        }
    }

    /** The newest open form (the home page when none is open). */
    public FormView current() { return stack.get(stack.size() - 1); }

    /** What the last closed form returned, or null. */
    public Object lastReturned() { return lastReturned; }

    /** Runs console commands in turn and answers what they printed. */
    public String run(String... lines) {
        out = new StringBuilder();
        for (String line : lines) {
            try {
                exec(line.trim());
            } catch (Exception e) {
                print("error: " + e);
            }
        }
        return out.toString();
    }

    void print(String text) { out.append(text).append('\n'); }

    private void exec(String line) {
        List<String> t = split(line);
        FormView v = current();
        String a = t.size() > 1 ? t.get(1) : null;
        String b = t.size() > 2 ? t.get(2) : null;
        switch (t.get(0)) {
            case "insert" -> print("inserted " + a + " " + Store.insert(a, b).getPkValue());
            case "open" -> {
                FormShowParameter p = new FormShowParameter();
                p.setFormId(a);
                for (String kv : t.subList(2, t.size())) {
                    String k = kv.substring(0, kv.indexOf('='));
                    String s = kv.substring(k.length() + 1);
                    if ("pk".equals(k)) {
                        p.setPkId(id(s));
                        p.setStatus(OperationStatus.EDIT);
                    } else {
                        p.setCustomParam(k, s.matches("-?\\d+(\\.\\d+)?") ? new BigDecimal(s) : s);
                    }
                }
                open(p, stack.get(0));
            }
            case "list" -> {
                ListShowParameter p = new ListShowParameter();
                p.setFormId("bos_list");
                p.setBillFormId(a);
                open(p, stack.get(0));
            }
            case "set" -> {
                v.focus(a, t.size() > 3 ? t.get(3) : null);
                DynamicProperty p = v.model.getDataEntityType().findProperty(a);
                v.model.setValue(a, parse(p, b), t.size() > 3 ? Integer.parseInt(t.get(3)) : -1);
            }
            case "row" -> v.model.setEntryCurrentRowIndex(a, Integer.parseInt(b));
            case "select" -> {
                if (b != null) {
                    v.selectRows.put(a, Arrays.stream(b.split(",")).mapToInt(Integer::parseInt).toArray());
                } else {
                    v.selected = find(v, a);
                }
            }
            case "click" -> {
                v.focus(a, b);
                Control c = v.getControl(a);
                BeforeClickEvent e = new BeforeClickEvent(c);
                c.getClickListeners().forEach(l -> l.beforeClick(e));
                if (e.isCancel()) {
                    print("click " + a + " cancelled");
                } else {
                    for (ClickListener l : c.getClickListeners()) { l.click(new EventObject(c)); }
                }
            }
            case "dblclick" -> {
                v.model.setEntryCurrentRowIndex(a, Integer.parseInt(b));
                EntryGrid g = v.getControl(a);
                for (RowClickEventListener l : g.getRowClickListeners()) {
                    l.entryRowDoubleClick(new RowClickEvent(g, Integer.parseInt(b)));
                }
            }
            case "op" -> operate(v, a);
            case "f7" -> f7(v, a, b);
            case "link" -> {
                v.current = find(v, b).get(0);
                HyperLinkClickArgs e = new HyperLinkClickArgs(v, a);
                for (AbstractFormPlugin p : v.plugins) {
                    if (p instanceof AbstractListPlugin l) { l.billListHyperLinkClick(e); }
                }
            }
            case "pick" -> {
                ListSelectedRowCollection rows = FormView.rows(find(v, a));
                v.returnDataToParent(rows);
                v.close();
                if (v.f7Target != null) {
                    List<Object> pks = rows.stream().map(ListSelectedRow::getPrimaryKeyValue).toList();
                    boolean mul = v.f7Target.model.getDataEntityType().findProperty(v.f7Key) instanceof MulBasedataProp;
                    v.f7Target.model.setValue(v.f7Key, mul ? pks.toArray() : pks.isEmpty() ? null : pks.get(0), v.f7Row);
                }
            }
            case "return" -> {
                v.returnDataToParent(line.substring(6).trim());
                v.close();
            }
            case "close" -> v.close();
            case "confirm" -> {
                ConfirmCallBackListener l = v.confirm;
                if (l == null) { throw new IllegalStateException("no confirmation pending"); }
                v.confirm = null;
                MessageBoxResult r = "yes".equals(a) ? MessageBoxResult.Yes : MessageBoxResult.No;
                l.getPlugin().confirmCallBack(new MessageBoxClosedEvent(v, l.getCallBackId(), r));
            }
            case "show" -> out.append(v.describe());
            default -> throw new IllegalArgumentException("unknown command " + t.get(0));
        }
    }

    /** Opens a form (a list or lookup list for a ListShowParameter) on top and runs its opening events. */
    FormView open(FormShowParameter p, FormView parent) {
        FormView v = new FormView(this, parent, p);
        boolean list = p instanceof ListShowParameter;
        Metadata.FormMeta meta = Metadata.form(v.entity);
        MainEntityType type = Metadata.type(v.entity);
        DynamicObject data = new DynamicObject(type);
        if (p.getPkId() != null) {
            data = Store.copy(Objects.requireNonNull(Store.get(v.entity, p.getPkId()), "no record " + p.getPkId()));
            lock(v.getPageId(), v.entity, p.getPkId(), "modify");
        }
        v.model = new AbstractFormDataModel(type, data, v.plugins);
        if (meta != null && p.getPkId() == null && !list) {
            meta.getRows().forEach(v.model::batchCreateNewEntryRow);
        }
        List<String> names = new ArrayList<>(meta == null ? List.of() : list ? meta.getListPlugins() : meta.getPlugins());
        names.addAll(p.getCustPlugins());
        for (String name : names) {
            try {
                v.plugins.add((AbstractFormPlugin) Class.forName(name).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        v.plugins.forEach(pl -> pl.setView(v));
        stack.add(v);
        if (list) {
            ListShowParameter lp = (ListShowParameter) p;
            print("opened " + (lp.isLookUp() ? "lookup " : "list ") + v.entity);
            if (!lp.getListFilterParameter().getQFilters().isEmpty()) {
                print("  where " + lp.getListFilterParameter().getQFilters().stream().map(String::valueOf)
                    .collect(Collectors.joining(" and ")));
            }
        } else {
            print("opened " + v.entity + (p.getPkId() != null ? " pk=" + p.getPkId() : "")
                + (p.getCustomParams().isEmpty() ? "" : " " + fmt(p.getCustomParams())));
        }
        EventObject e = new EventObject(v);
        v.plugins.forEach(AbstractFormPlugin::initialize);
        v.plugins.forEach(pl -> pl.registerListener(e));
        v.plugins.forEach(pl -> {
            if (p.getPkId() != null) {
                pl.afterLoadData(e);
            } else {
                pl.afterCreateNewData(e);
            }
        });
        v.plugins.forEach(pl -> pl.beforeBindData(e));
        v.plugins.forEach(pl -> pl.afterBindData(e));
        if (list) {
            v.refresh();
            v.records.forEach(r -> print(record(r)));
        }
        return v;
    }

    /** Closes a form: frees its locks; its parent's plug-ins get closedCallBack if it had a CloseCallBack. */
    void close(FormView v) {
        if (v == stack.get(0)) { throw new IllegalStateException("the home page stays open"); }
        if (!stack.remove(v)) { return; }
        locks.values().removeIf(v.getPageId()::equals);
        lastReturned = v.returned;
        print("closed " + v.entity);
        CloseCallBack cb = v.fsp.getCloseCallBack();
        if (cb != null) {
            ClosedCallBackEvent e = new ClosedCallBackEvent(v.parent, cb.getActionId(), v.returned);
            v.parent.plugins.forEach(pl -> pl.closedCallBack(e));
        }
    }

    /** Takes a lock for a page; false when another page holds it. */
    public boolean lock(String pageId, String entity, Object pk, String op) {
        // A page that already holds a lock gets true again. Locks live only in this host's map and
        // are freed only when close removes a page's entries, whereas the platform's network mutex
        // is shared across sessions.
        String holder = locks.putIfAbsent(entity + "|" + pk + "|" + op, pageId);
        return holder == null || holder.equals(pageId);
    }

    /**
     * Only operations listed in the form file do anything. Save, delete, submit and the entry-row
     * kinds act directly on the store or model. Any other listed kind only refreshes, and a key
     * not in the file just reports done. The platform instead runs its operation service, with
     * validators and operation plug-ins, and none of that runs here.
     */
    private void operate(FormView v, String key) {
        FormOperate op = new FormOperate(key);
        BeforeDoOperationEventArgs be = new BeforeDoOperationEventArgs(op);
        v.plugins.forEach(pl -> pl.beforeDoOperation(be));
        if (be.isCancel()) {
            print("op " + key + " cancelled");
            return;
        }
        Metadata.FormMeta meta = Metadata.form(v.entity);
        String kind = meta == null ? null : meta.getOperations().get(key);
        OperationResult result = new OperationResult();
        if (kind != null) {
            String[] k = kind.split(":");
            String entry = k.length > 1 ? k[1] : null;
            AbstractFormDataModel m = v.model;
            int row = entry == null ? -1 : m.getEntryCurrentRowIndex(entry);
            List<DynamicObject> targets = v.records != null ? v.selected : List.of(m.getDataEntity());
            // 列表的删除、提交只作用于选中行
            if (v.records != null && targets.isEmpty() && ("delete".equals(k[0]) || "submit".equals(k[0]))) {
                v.showErrorNotification(ResManager.loadKDString("请选择要执行的数据。", "FormHost_0", "bos-host"));
                result.setSuccess(false);
            }
            switch (k[0]) {
                case "save" -> {
                    // Save checks only the keys a plug-in has put in the view's must-input set,
                    // not fields marked as required in metadata as the platform does. On success
                    // it writes back the id the store returns.
                    List<String> empty = v.getMustInput().stream().filter(f -> isEmpty(m.getValue(f))).toList();
                    if (empty.isEmpty()) {
                        m.getDataEntity().set("id", Store.save(m.getDataEntity()));
                    } else {
                        v.showErrorNotification("must input: " + String.join(", ", empty));
                        result.setSuccess(false);
                    }
                }
                case "delete" -> targets.forEach(d -> Store.delete(v.entity, d.getPkValue()));
                case "submit" -> targets.forEach(d -> {
                    // Submit only sets billstatus to B and saves, with none of the checks the
                    // platform's submit runs first.
                    d.set("billstatus", "B");
                    Store.save(d);
                });
                case "newentry" -> m.createNewEntryRow(entry);
                case "deleteentry" -> m.deleteEntryRow(entry, row);
                case "moveentryup" -> move(m, entry, row, row - 1);
                case "moveentrydown" -> move(m, entry, row, row + 1);
                default -> { }
            }
            v.refresh();
        }
        print("op " + key + (result.isSuccess() ? " done" : " failed"));
        AfterDoOperationEventArgs ae = new AfterDoOperationEventArgs(op, key, result);
        v.plugins.forEach(pl -> pl.afterDoOperation(ae));
    }

    private static void move(AbstractFormDataModel m, String entry, int row, int to) {
        DynamicObjectCollection rows = m.getEntryEntity(entry);
        if (row >= 0 && to >= 0 && to < rows.size()) {
            Collections.swap(rows, row, to);
            m.setEntryCurrentRowIndex(entry, to);
        }
    }

    /** The console's lookup: fires the field's F7 listeners, then opens a lookup list of its base entity. */
    private void f7(FormView v, String key, String rowText) {
        v.focus(key, rowText);
        DynamicProperty p = v.model.getDataEntityType().findProperty(key);
        if (!(p instanceof BasedataProp || p instanceof MulBasedataProp)) {
            throw new IllegalArgumentException("no base data field " + key);
        }
        String base = p instanceof MulBasedataProp mp ? mp.getBaseEntityId() : ((BasedataProp) p).getBaseEntityId();
        String entry = v.model.entryOf(key);
        int row = entry == null ? -1 : v.model.getEntryCurrentRowIndex(entry);
        ListShowParameter lp = new ListShowParameter();
        lp.setFormId("bos_listf7");
        lp.setBillFormId(base);
        lp.setLookUp(true);
        lp.setMultiSelect(p instanceof MulBasedataProp);
        BasedataEdit edit = v.getControl(key);
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(edit, p, row, lp);
        for (BeforeF7SelectListener l : edit.getBeforeF7SelectListeners()) { l.beforeF7Select(e); }
        if (e.isCancel()) {
            print("f7 " + key + " cancelled");
            return;
        }
        FormView f = open(lp, v);
        f.f7Target = v;
        f.f7Key = key;
        f.f7Row = row;
    }

    private static List<DynamicObject> find(FormView v, String pks) {
        List<String> ids = Arrays.asList(pks.split(","));
        List<DynamicObject> found = v.records == null ? List.of() : v.records.stream().filter(r -> ids.contains(String.valueOf(r.getPkValue()))).toList();
        if (found.isEmpty()) { throw new IllegalArgumentException("no list record " + pks); }
        return found;
    }

    private static boolean isEmpty(Object o) {
        return o == null || (o instanceof Collection<?> c ? c.isEmpty() : o.toString().isBlank());
    }

    /** A console value typed for the field: ids for base data, an Object[] of ids for multi base data. */
    private static Object parse(DynamicProperty p, String s) {
        if (s == null || "null".equals(s)) { return null; }
        String kind = p == null ? "" : p.getKind();
        return switch (kind) {
            case "basedata", "itemclass" -> id(s);
            case "mulbasedata" -> Arrays.stream(s.split(",")).map(FormHost::id).toArray();
            default -> s;
        };
    }

    private static Object id(String s) { return s.matches("-?\\d+") ? (Object) Long.valueOf(s) : s; }

    /** Splits a command at spaces, keeping balanced JSON ({...} or [...]) in one piece. */
    static List<String> split(String line) {
        List<String> t = new ArrayList<>();
        StringBuilder b = new StringBuilder();
        int depth = 0;
        boolean quoted = false;
        for (char c : line.toCharArray()) {
            if (c == '"' && depth > 0) {
                quoted = !quoted;
            } else if (!quoted && (c == '{' || c == '[')) {
                depth++;
            } else if (!quoted && (c == '}' || c == ']')) {
                depth--;
            }
            if (c == ' ' && depth == 0) {
                if (b.length() > 0) { t.add(b.toString()); }
                b.setLength(0);
            } else {
                b.append(c);
            }
        }
        if (b.length() > 0) { t.add(b.toString()); }
        return t;
    }

    /** One line of a list: id, bill number or number, name. */
    static String record(DynamicObject r) {
        StringJoiner j = new StringJoiner(" ", "  ", "");
        j.add(String.valueOf(r.getPkValue()));
        for (String k : new String[] {"billno", "number", "name"}) {
            if (r.get(k) != null && !r.getString(k).isEmpty()) { j.add(r.getString(k)); }
        }
        return j.toString();
    }

    static String fmt(Object v) {
        if (v == null) { return ""; }
        if (v instanceof DynamicObject d) {
            String name = d.getString("name");
            return d.getPkValue() + (name == null || name.isEmpty() ? "" : "(" + name + ")");
        }
        if (v instanceof Collection<?> c) {
            return c.stream().map(e -> e instanceof DynamicObject d && d.get("fbasedataid_id") != null
                ? String.valueOf(d.get("fbasedataid_id")) : fmt(e)).collect(Collectors.joining(", ", "[", "]"));
        }
        if (v instanceof Object[] a) { return fmt(Arrays.asList(a)); }
        if (v instanceof Map<?, ?> m) {
            return m.entrySet().stream().map(e -> e.getKey() + "=" + fmt(e.getValue()))
                .collect(Collectors.joining(", ", "{", "}"));
        }
        if (v instanceof BigDecimal n) { return n.toPlainString(); }
        return v instanceof Date d ? new SimpleDateFormat("yyyy-MM-dd").format(d) : v.toString();
    }
}
