// Stand-in for the host platform's com.talbero.framework.presentation.ui.ValueHolderFormController: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui;

/**
 * The form opened from a variform-backed button widget (its parent widget) to edit the value holders the widget holds;
 * it sets up the widget's open button for the widget's value.
 */
public class ValueHolderFormController extends com.talbero.framework.presentation.ui.FormController
        implements com.talbero.framework.presentation.ui.IVariformBackedButtonCallback {

    /** Enables the open button when the widget has a value. */
    public void configureLaunchButton(java.lang.Object inCurrentWidgetValue, com.talbero.framework.presentation.ui.CarinaButton inOpenButton,
                                      com.talbero.framework.presentation.ui.IVariformBackedButtonWidget inWidget) {
        if (inOpenButton != null) {
            inOpenButton.setEnabled(true);
        }
    }

    /** @return the value to show in the widget of that field, read from the values */
    public java.lang.Object getValueForWidget(com.talbero.framework.metafields.MetafieldId inMetafieldId, com.talbero.framework.util.ValueHolder inValues) {
        return inValues == null ? null : inValues.getFieldValue(inMetafieldId);
    }

    /** @return the widget this form was opened from (the "parentWidget" attribute), or null */
    public com.talbero.framework.presentation.ui.ICarinaWidget getParentWidget() {
        java.lang.Object widget = getAttribute("parentWidget");
        return widget instanceof com.talbero.framework.presentation.ui.ICarinaWidget ? (com.talbero.framework.presentation.ui.ICarinaWidget) widget : null;
    }

    /** Drops the edits: the widgets go back to the form's values. */
    public void handleCancelEvent() {
        com.talbero.framework.util.ValueHolder values = getValues();
        for (com.talbero.framework.presentation.ui.ICarinaWidget widget : getFormWidgetsList()) {
            setWidgetValue(widget, values == null || widget.getMetafieldId() == null ? null : getValueForWidget(widget.getMetafieldId(), values));
        }
    }
}
