// Stand-in for the host platform's selected list row.
package kd.bos.entity.datamodel;

public class ListSelectedRow {
    private final Object pk;
    private String name;
    private String billNo;

    public ListSelectedRow(Object pk) { this.pk = pk; }
    public Object getPrimaryKeyValue() { return pk; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getBillNo() { return billNo; }
    public void setBillNo(String billNo) { this.billNo = billNo; }
    public String toString() { return String.valueOf(pk); }
}
