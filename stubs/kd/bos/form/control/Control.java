// Stand-in for the host platform's control of a form (a button, or the base of field edits and grids).
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ClickListener;
import kd.bos.host.FormView;

public class Control {
    protected final String key;
    protected final FormView view;
    private final List<ClickListener> clickListeners = new ArrayList<>();

    public Control(String key, FormView view) {
        this.key = key;
        this.view = view;
    }

    public String getKey() { return key; }
    public void addClickListener(ClickListener listener) { clickListeners.add(listener); }
    public List<ClickListener> getClickListeners() { return clickListeners; }
}
