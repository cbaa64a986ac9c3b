// Stand-in for the host platform's bill list control: selection and current row of a list view.
package kd.bos.list;

import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.host.FormView;

public class BillList extends Control {
    public BillList(String key, FormView view) { super(key, view); }
    public ListSelectedRowCollection getSelectedRows() { return FormView.rows(view.getSelected()); }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        return view.getCurrent() == null ? null : FormView.rows(List.of(view.getCurrent())).get(0);
    }

    public void refresh() { view.refresh(); }
}
