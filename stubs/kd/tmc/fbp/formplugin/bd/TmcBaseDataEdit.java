// Replacement of the treasury library's base-data edit plug-in.
package kd.tmc.fbp.formplugin.bd;

import kd.bos.base.AbstractBasePlugIn;

public class TmcBaseDataEdit extends AbstractBasePlugIn {
    protected String getDataEntityName() {
        return this.getModel().getDataEntityType().getName();
    }

    protected String getPermissionItem() {
        return "47156aff000000ac";
    }
}
