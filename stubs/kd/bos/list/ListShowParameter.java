// Stand-in for the host platform's parameters of a list (or lookup list) to show.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private boolean lookUp;
    private boolean multiSelect;
    private Object selectedRow;
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    public String getBillFormId() { return billFormId; }
    public void setBillFormId(String billFormId) { this.billFormId = billFormId; }
    public boolean isLookUp() { return lookUp; }
    public void setLookUp(boolean lookUp) { this.lookUp = lookUp; }
    public void setMultiSelect(boolean multiSelect) { this.multiSelect = multiSelect; }
    public void setSelectedRow(Object selectedRow) { this.selectedRow = selectedRow; }
    public ListFilterParameter getListFilterParameter() { return listFilterParameter; }
}
