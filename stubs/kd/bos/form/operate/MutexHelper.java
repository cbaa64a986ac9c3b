// Stand-in for the host platform's network mutex: the console host's lock table.
package kd.bos.form.operate;

import kd.bos.form.IFormView;
import kd.bos.host.FormView;
import kd.bos.mutex.impl.MutexLockInfo;

public class MutexHelper {
    public static boolean requireMutex4BillController(IFormView view, MutexLockInfo info, StringBuilder msg) {
        return ((FormView) view).getHost().lock(view.getPageId(), info.getEntityKey(), info.getDataObjId(),
            info.getOperationKey());
    }
}
