// Stand-in for the host platform's request context: the signed-in user 1 of org 1.
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return 1L;
    }

    public String getUserId() {
        return "1";
    }

    public long getOrgId() {
        return 1L;
    }
}
