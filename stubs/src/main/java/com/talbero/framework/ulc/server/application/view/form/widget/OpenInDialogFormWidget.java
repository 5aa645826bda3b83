// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.form.widget.OpenInDialogFormWidget: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.form.widget;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCDialog;

/** A button opening the wrapped widget in a dialog; the widget's value is this widget's value. */
public class OpenInDialogFormWidget extends AbstractFormWidget {

    /** Sets the launch button up for the current value, and the wrapped widget from it. */
    public static class DefaultFormWidgetDialogCallback {

        public void configureLaunchButton(Object inCurrentWidgetValue, ULCButton inOpenButton, OpenInDialogFormWidget inWidget) {
            inOpenButton.setText(com.talbero.framework.ulc.server.application.view.ViewHelper.getTranslation(
                    inCurrentWidgetValue == null ? inWidget.getNullValueButtonLabel() : inWidget.getNonNullValueButtonLabel()));
            inWidget.getWrappedWidget().setValue(inCurrentWidgetValue);
        }
    }

    private final IFormWidget _wrappedWidget;
    private final DefaultFormWidgetDialogCallback _callback;
    private ULCButton _openButton;
    private PropertyKey _nullValueButtonLabel;
    private PropertyKey _nonNullValueButtonLabel;
    private String _helpContext;
    private ULCDialog _dialog;
    private com.talbero.framework.presentation.ui.FormController _parentFormController;

    public OpenInDialogFormWidget(IFormWidget inWrappedWidget) {
        this(inWrappedWidget, new DefaultFormWidgetDialogCallback());
    }

    public OpenInDialogFormWidget(IFormWidget inWrappedWidget, DefaultFormWidgetDialogCallback inCallback) {
        super(inWrappedWidget.getFieldUsage());
        _wrappedWidget = inWrappedWidget;
        _callback = inCallback;
    }

    public IFormWidget getWrappedWidget() { return _wrappedWidget; }

    /** The form controller of the form holding this widget, when the form is controller-driven. */
    public com.talbero.framework.presentation.ui.FormController getParentFormController() { return _parentFormController; }

    public void setParentFormController(com.talbero.framework.presentation.ui.FormController inParentFormController) {
        _parentFormController = inParentFormController;
    }

    public com.talbero.framework.metafields.MetafieldId getMetafieldId() { return _wrappedWidget.getMetafieldId(); }

    protected ULCComponent createComponent() {
        _openButton = new ULCButton();
        _callback.configureLaunchButton(getValue(), _openButton, this);
        _openButton.addActionListener(new com.ulcjava.base.application.event.IActionListener() {
            public void actionPerformed(com.ulcjava.base.application.event.ActionEvent inEvent) {
                openDialog();
            }
        });
        return _openButton;
    }

    /** Shows the wrapped widget in a dialog. */
    protected void openDialog() {
        _callback.configureLaunchButton(getValue(), getOpenButton(), this);
        _dialog = com.talbero.framework.ulc.server.application.view.ViewHelper.createDialog(_wrappedWidget.getComponent(), _helpContext, true);
        _dialog.setVisible(true);
    }

    public ULCButton getOpenButton() {
        getComponent();
        return _openButton;
    }

    protected Object internalGetValue() { return _wrappedWidget.getValue(); }

    protected void internalSetValue(Object inValue) {
        _wrappedWidget.setValue(inValue);
        if (_openButton != null) {
            _callback.configureLaunchButton(inValue, _openButton, this);
        }
    }

    public PropertyKey getNullValueButtonLabel() { return _nullValueButtonLabel; }

    public void setNullValueButtonLabel(PropertyKey inLabel) { _nullValueButtonLabel = inLabel; }

    public PropertyKey getNonNullValueButtonLabel() { return _nonNullValueButtonLabel; }

    public void setNonNullValueButtonLabel(PropertyKey inLabel) { _nonNullValueButtonLabel = inLabel; }

    public String getHelpContext() { return _helpContext; }

    public void setHelpContext(String inHelpContext) { _helpContext = inHelpContext; }

    public void dispose() {
        _wrappedWidget.dispose();
        super.dispose();
    }
}
