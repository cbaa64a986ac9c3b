// Stand-in for the host platform's close callback of a child form.
package kd.bos.form;

public class CloseCallBack {
    private final String actionId;

    public CloseCallBack(Object plugin, String actionId) { this.actionId = actionId; }
    public String getActionId() { return actionId; }
}
