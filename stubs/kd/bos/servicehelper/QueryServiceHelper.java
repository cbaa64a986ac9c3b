// Stand-in for the host platform's query service, over the in-memory store.
package kd.bos.servicehelper;

import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static boolean exists(String entity, QFilter[] filters) {
        return !Store.query(entity, filters).isEmpty();
    }
}
