// Replacement of the treasury library's organization permissions: the stand-in user may use every bos_org.
package kd.tmc.fbp.common.helper;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class TmcOrgDataHelper {
    public static List<Long> getAuthorizedBankOrgId(Long userId, String appId, String entity, String permItem) {
        return Store.query("bos_org").stream().map(o -> (Long) o.getPkValue()).collect(Collectors.toList());
    }

    public static QFilter getAuthorizedBankOrgFilter(Long userId, String appId, String entity, String permItem) {
        return new QFilter("id", "in", getAuthorizedBankOrgId(userId, appId, entity, permItem));
    }
}
