/*
 * Pairs a result value with a list of error messages; success means the list is empty, so the list
 * passed in must not be null.
 */
package kd.tmc.psd.business.service.paysche.data;

import java.util.List;

/**
 * 付款调度处理结果：无错误信息即成功
 */
public class PayScheProcessResult<T> {

    private final T result;
    private final List<String> errMsgList;

    public PayScheProcessResult(T result, List<String> errMsgList) {
        this.result = result;
        this.errMsgList = errMsgList;
    }

    public boolean isSuccess() {
        return errMsgList.isEmpty();
    }

    public T getResult() {
        return result;
    }

    public List<String> getErrMsgList() {
        return errMsgList;
    }
}
