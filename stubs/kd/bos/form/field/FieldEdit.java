// Stand-in for the host platform's field edit: caption and must-input, recorded on the view.
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;
import kd.bos.host.FormView;

public class FieldEdit extends Control {
    public FieldEdit(String key, FormView view) { super(key, view); }
    public void setCaption(LocaleString caption) { view.getCaptions().put(key, caption.getLocaleValue()); }

    public void setMustInput(boolean mustInput) {
        if (mustInput) {
            view.getMustInput().add(key);
        } else {
            view.getMustInput().remove(key);
        }
    }
}
