// Stand-in for the host platform's form plug-in: the events a form raises, all empty here.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.PageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;

public class AbstractFormPlugin implements ClickListener {
    private IFormView view;

    public void setView(IFormView view) { this.view = view; }
    public IFormView getView() { return view; }
    public IDataModel getModel() { return view.getModel(); }
    public <T> T getControl(String key) { return view.getControl(key); }

    public void addClickListeners(String... keys) {
        for (String key : keys) { view.<Control>getControl(key).addClickListener(this); }
    }

    public IPageCache getPageCache() { return new PageCache(view.getPageId()); }
    public void initialize() { }
    public void registerListener(EventObject e) { }
    public void afterCreateNewData(EventObject e) { }
    public void afterLoadData(EventObject e) { }
    public void beforeBindData(EventObject e) { }
    public void afterBindData(EventObject e) { }
    public void propertyChanged(PropertyChangedArgs e) { }
    public void closedCallBack(ClosedCallBackEvent e) { }
    public void confirmCallBack(MessageBoxClosedEvent e) { }
    public void beforeDoOperation(BeforeDoOperationEventArgs e) { }
    public void afterDoOperation(AfterDoOperationEventArgs e) { }
}
