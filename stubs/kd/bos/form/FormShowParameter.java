// Stand-in for the host platform's parameters of a form to show.
package kd.bos.form;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;

public class FormShowParameter {
    private String formId;
    private final Map<String, Object> customParams = new LinkedHashMap<>();
    private final List<String> custPlugins = new ArrayList<>();
    private final OpenStyle openStyle = new OpenStyle();
    private CloseCallBack closeCallBack;
    private String caption;
    private String appId;
    private OperationStatus status = OperationStatus.ADDNEW;
    private Boolean listentimerElapsed;
    private Object pkId;

    public static class OpenStyle {
        private ShowType showType;

        public void setShowType(ShowType showType) { this.showType = showType; }
    }

    public String getFormId() { return formId; }
    public void setFormId(String formId) { this.formId = formId; }
    public Map<String, Object> getCustomParams() { return customParams; }
    public Object getCustomParam(String key) { return customParams.get(key); }
    public void setCustomParam(String key, Object value) { customParams.put(key, value); }
    public List<String> getCustPlugins() { return custPlugins; }
    public void addCustPlugin(String className) { custPlugins.add(className); }
    public OpenStyle getOpenStyle() { return openStyle; }
    public CloseCallBack getCloseCallBack() { return closeCallBack; }
    public void setCloseCallBack(CloseCallBack closeCallBack) { this.closeCallBack = closeCallBack; }
    public String getCaption() { return caption; }
    public void setCaption(String caption) { this.caption = caption; }
    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public void setStatus(OperationStatus status) { this.status = status; }
    public void setListentimerElapsed(Boolean listentimerElapsed) { this.listentimerElapsed = listentimerElapsed; }
    public Object getPkId() { return pkId; }
    public void setPkId(Object pkId) { this.pkId = pkId; }
}
