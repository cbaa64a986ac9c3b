// Stand-in for the host platform's multi-select combo edit.
package kd.bos.form.field;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.host.FormView;

public class MulComboEdit extends FieldEdit {
    public MulComboEdit(String key, FormView view) { super(key, view); }
    public DynamicProperty getDesenPropByEntry() { return view.getModel().getDataEntityType().findProperty(key); }
}
