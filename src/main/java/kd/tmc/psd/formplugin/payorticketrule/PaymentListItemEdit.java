/*
 * Backs a picker that lists every option of one combo field and hands the chosen option back to
 * the form that opened it. The entity and field keys arrive as custom parameters.
 * afterCreateNewData reads the combo's items from metadata and fills one entry row per item.
 * Pressing the OK button or double-clicking a row returns the focused row as a caption/value
 * string pair and closes the form.
 */
package kd.tmc.psd.formplugin.payorticketrule;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.MetadataServiceHelper;

/**
 * 下拉列表选择插件
 */
public class PaymentListItemEdit extends AbstractFormPlugin implements RowClickEventListener {

    private static final String ENTRYENTITY = "entryentity";
    public static final String BTNOK = "btnok";

    @Override
    public void initialize() {
        this.addClickListeners(BTNOK);
        // Listening on the grid makes a row double-click act the same as the OK button.
        EntryGrid entryGrid = this.getView().getControl(ENTRYENTITY);
        entryGrid.addRowClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter parameter = this.getView().getFormShowParameter();
        String entity = (String)parameter.getCustomParam("entity");
        String field = (String)parameter.getCustomParam("field");
        // The field must be a ComboProp of the given entity, otherwise this cast fails.
        ComboProp comboProp = (ComboProp)MetadataServiceHelper.getDataEntityType(entity).getProperty(field);
        List<ValueMapItem> items = comboProp.getComboItems();
        IDataModel model = getModel();
        // Rows are created in one batch and filled by index, which keeps the combo's item order;
        // an empty item list creates no rows.
        int[] rowIndexs = model.batchCreateNewEntryRow(ENTRYENTITY, items.size());
        for (int i = 0; i < items.size(); i++) {
            ValueMapItem item = items.get(i);
            model.setValue("FImageKey", item.getImageKey(), rowIndexs[i]);
            model.setValue("FCaption", item.getName(), rowIndexs[i]);
            model.setValue("FValue", item.getValue(), rowIndexs[i]);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        if (evt.getSource() instanceof Control) {
            String key = ((Control)evt.getSource()).getKey();
            if (BTNOK.equals(key)) {
                returnData();
            }
        }
    }

    private void returnData() {
        EntryGrid entryGrid = this.getView().getControl(ENTRYENTITY);
        int rowIndex = entryGrid.getEntryState().getFocusRow();
        // With no focused row the user is warned and the form stays open.
        if (rowIndex < 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择下拉项。",
                "PaymentListItemEdit_0", "tmc-psd-formplugin", new Object[0]));
            return;
        }
        Object fcaption = getModel().getValue("fcaption", rowIndex);
        Object fvalue = getModel().getValue("fvalue", rowIndex);
        // Caption first, value second: callers read index 0 as the display text and index 1 as the
        // stored value.
        this.getView().returnDataToParent(new String[] {fcaption.toString(), fvalue.toString()});
        this.getView().close();
    }

    @Override
    public void entryRowDoubleClick(RowClickEvent evt) {
        returnData();
    }
}
