// Stand-in for the host platform's operation result.
package kd.bos.entity.operate.result;

public class OperationResult {
    private boolean success = true;

    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
}
