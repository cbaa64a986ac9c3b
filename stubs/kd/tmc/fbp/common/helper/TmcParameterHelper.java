// Replacement of the treasury library's app parameters: records of bos_appparameter in the store.
package kd.tmc.fbp.common.helper;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class TmcParameterHelper {
    public static Object getAppParameter(String appId, Long orgId, String key) {
        Object value = null;
        for (DynamicObject param : Store.query("bos_appparameter", new QFilter("appid", "=", appId))) {
            Object paramOrg = param.get("orgid");
            if (paramOrg == null && value == null || paramOrg != null && Objects.equals(orgId, param.getLong("orgid"))) {
                value = param.get(key);
            }
        }
        return value;
    }
}
