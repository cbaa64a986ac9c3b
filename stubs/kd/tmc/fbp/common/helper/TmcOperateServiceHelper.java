// Replacement of the treasury library's operation service: runs submit and delete on the store.
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Store;

public class TmcOperateServiceHelper {
    public static OperationResult execOperate(String operateKey, String entity, Object[] ids, OperateOption option) {
        // Keys other than delete and submit do nothing here, unlike the library.
        for (Object id : ids) {
            if ("delete".equals(operateKey)) {
                Store.delete(entity, id);
            } else if ("submit".equals(operateKey)) {
                DynamicObject bill = Store.get(entity, id);
                bill.set("billstatus", "B");
                Store.save(bill);
            }
        }
        return new OperationResult();
    }
}
