// Replacement of the treasury library's bill list plug-in: the selection of the list's billlistap.
package kd.tmc.fbp.formplugin.list;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.host.Store;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;

public abstract class AbstractTmcBillBaseList extends AbstractListPlugin {
    protected ListSelectedRowCollection getSelectedRows() {
        BillList billList = this.getControl("billlistap");
        return billList.getSelectedRows();
    }

    protected List<Long> getSelectedIdList() {
        return getSelectedRows().stream().map(r -> (Long) r.getPrimaryKeyValue()).collect(Collectors.toList());
    }

    protected List<Long> getSelectedMainOrgIds() {
        return getSelectedRows().stream()
            .map(r -> Store.get(getDataEntityName(), r.getPrimaryKeyValue()).getDynamicObject("org"))
            .filter(Objects::nonNull).map(o -> (Long) o.getPkValue()).distinct().collect(Collectors.toList());
    }

    protected String getDataEntityName() {
        return ((ListShowParameter) this.getView().getFormShowParameter()).getBillFormId();
    }

    protected String getPermissionItem() {
        return "47156aff000000ac";
    }
}
