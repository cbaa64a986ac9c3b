// Stand-in for the host platform's base data service: base data belongs to the org that created it.
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {
    public static QFilter getBaseDataFilter(String entity, Long orgId) {
        return new QFilter("createorg.id", "=", orgId);
    }
}
