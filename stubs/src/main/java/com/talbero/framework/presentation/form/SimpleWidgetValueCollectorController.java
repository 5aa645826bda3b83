// Stand-in for the host platform's com.talbero.framework.presentation.form.SimpleWidgetValueCollectorController: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.form;

/**
 * A form that collects the values of its widgets; submit hands them to the "actionCommand" attribute's callback.
 */
public class SimpleWidgetValueCollectorController extends com.talbero.framework.presentation.ui.FormController {

    public void addCancelButtonListener(com.talbero.framework.presentation.ui.CarinaButton a0) {}

    public com.talbero.framework.util.ValueHolder fetchCurrentValues(java.io.Serializable a0) throws com.talbero.framework.util.BizViolation { return null; }

    protected com.talbero.framework.util.ValueObject getCurrentValuesFromFormWidgets() {
        com.talbero.framework.util.ValueObject vao = new com.talbero.framework.util.ValueObject(null);
        for (com.talbero.framework.presentation.ui.ICarinaWidget widget : getFormWidgets()) {
            if (widget.getMetafieldId() != null) {
                vao.setFieldValue(widget.getMetafieldId(), widget.getValue());
            }
        }
        return vao;
    }

    protected void submit() {}
}
