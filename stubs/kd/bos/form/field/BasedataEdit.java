// Stand-in for the host platform's base-data field edit (lookup with F7 listeners).
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.host.FormView;

public class BasedataEdit extends FieldEdit {
    private final List<BeforeF7SelectListener> f7Listeners = new ArrayList<>();

    public BasedataEdit(String key, FormView view) { super(key, view); }
    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) { f7Listeners.add(listener); }
    public List<BeforeF7SelectListener> getBeforeF7SelectListeners() { return f7Listeners; }
}
