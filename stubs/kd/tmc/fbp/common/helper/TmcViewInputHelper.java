// Replacement of the treasury library's view input helpers.
package kd.tmc.fbp.common.helper;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class TmcViewInputHelper {
    public static void registerMustInput(IFormView view, boolean mustInput, String... keys) {
        for (String key : keys) {
            FieldEdit edit = view.getControl(key);
            edit.setMustInput(mustInput);
        }
    }

    public static void setValWithoutDataChanged(IDataModel model, String key, Object value) {
        model.beginInit();
        model.setValue(key, value);
        model.endInit();
    }

    public static void setValWithoutPropChgEvt(IFormView view, IDataModel model, String key, Object value) {
        setValWithoutDataChanged(model, key, value);
        view.updateView(key);
    }

    public static void addF7Filter(IFormView view, String key, Function<BeforeF7SelectEvent, QFilter> filter) {
        BasedataEdit edit = view.getControl(key);
        edit.addBeforeF7SelectListener(evt -> {
            QFilter qFilter = filter.apply(evt);
            if (qFilter != null) {
                ((ListShowParameter) evt.getFormShowParameter()).getListFilterParameter().getQFilters().add(qFilter);
            }
        });
    }

    /** 用每个map一行替换分录数据 */
    public static void batchFillEntity(String entry, AbstractFormDataModel model, List<Map<String, Object>> rows) {
        model.deleteEntryData(entry);
        int[] idx = model.batchCreateNewEntryRow(entry, rows.size());
        for (int i = 0; i < rows.size(); i++) {
            for (Map.Entry<String, Object> cell : rows.get(i).entrySet()) {
                model.setValue(cell.getKey(), cell.getValue(), idx[i]);
            }
        }
    }
}
