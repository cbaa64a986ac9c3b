// Stand-in for the host platform's form view.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {
    String getPageId();

    IFormView getParentView();

    FormShowParameter getFormShowParameter();

    <T> T getControl(String key);

    IDataModel getModel();

    void showForm(FormShowParameter parameter);

    void returnDataToParent(Object data);

    void close();

    void showTipNotification(String text);

    void showSuccessNotification(String text);

    void showErrorNotification(String text);

    void showConfirm(String text, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener);

    void setVisible(Boolean visible, String... keys);

    void updateView();

    void updateView(String key);
}
