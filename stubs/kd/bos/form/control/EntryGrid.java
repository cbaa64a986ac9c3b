// Stand-in for the host platform's entry grid: focus row from the model, selection from the view.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.host.FormView;

public class EntryGrid extends Control {
    private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();

    public EntryGrid(String key, FormView view) { super(key, view); }

    public static class EntryState {
        private final int focusRow;

        EntryState(int focusRow) { this.focusRow = focusRow; }
        public int getFocusRow() { return focusRow; }
    }

    public EntryState getEntryState() { return new EntryState(view.getModel().getEntryCurrentRowIndex(key)); }
    public int[] getSelectRows() { return view.getSelectRows(key); }
    public void addRowClickListener(RowClickEventListener listener) { rowClickListeners.add(listener); }
    public List<RowClickEventListener> getRowClickListeners() { return rowClickListeners; }
}
