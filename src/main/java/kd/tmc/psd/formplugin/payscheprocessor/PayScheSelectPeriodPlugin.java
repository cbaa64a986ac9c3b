/*
 * The period form that PayScheProcessorList opens before a schedule starts: the company comes
 * from the list's org parameter; btnok returns company, period, currencies and dates under the
 * list's keys and closes. The checks are the service's.
 */
package kd.tmc.psd.formplugin.payscheprocessor;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 发起调度选择期间插件
 */
public class PayScheSelectPeriodPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        this.addClickListeners("btnok");
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        // Fills company with the org id the list passed in, before the user edits anything.
        getModel().setValue("company", getView().getFormShowParameter().getCustomParam(PayScheProcessorList.SCHESELECTPERIODPROP_ORGID));
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // Any control other than btnok is ignored.
        if (!"btnok".equals(((Control) evt.getSource()).getKey())) {
            return;
        }
        List<Long> currencyIds = new ArrayList<>();
        // Each currency row holds the chosen record under fbasedataid, and its id is collected. No
        // selection gives an empty list, not null.
        for (DynamicObject row : (DynamicObjectCollection) getModel().getValue("currency")) {
            currencyIds.add(row.getDynamicObject("fbasedataid").getLong("id"));
        }
        Map<String, Object> data = new HashMap<>();
        // Company and period go back as ids, or as null when they are not chosen.
        data.put(PayScheProcessorList.SCHESELECTPERIODPROP_COMPANY, idOf("company"));
        data.put(PayScheProcessorList.SCHESELECTPERIODPROP_SCHEPERIOD, idOf("scheperiod"));
        data.put(PayScheProcessorList.SCHESELECTPERIODPROP_CURRENCY, currencyIds);
        // The dates go back as the raw model values, null when blank.
        data.put(PayScheProcessorList.SCHESELECTPERIODPROP_STARTDATE, getModel().getValue("startdate"));
        data.put(PayScheProcessorList.SCHESELECTPERIODPROP_ENDDATE, getModel().getValue("enddate"));
        // The map is returned before the form closes.
        getView().returnDataToParent(data);
        getView().close();
    }

    /**
     * Reads a base-data field and returns its id, or null when the field is empty.
     */
    private Long idOf(String key) {
        DynamicObject obj = (DynamicObject) getModel().getValue(key);
        return obj == null ? null : obj.getLong("id");
    }
}
