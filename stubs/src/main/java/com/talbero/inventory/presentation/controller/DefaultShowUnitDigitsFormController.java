// Stand-in for the host platform's com.talbero.inventory.presentation.controller.DefaultShowUnitDigitsFormController: a plain shell holding only the members the module calls.
package com.talbero.inventory.presentation.controller;

/** A unit form that keeps a success message, sets field values and tells which field a failed response names. */
public class DefaultShowUnitDigitsFormController extends com.talbero.framework.presentation.ui.FormController {

    public void assignField(com.talbero.framework.metafields.MetafieldId inFieldId, java.lang.Object inValue) {
        setWidgetValue(getFormWidget(inFieldId), inValue);
    }

    /** @return the field of the response's first message that names one, or null */
    public com.talbero.framework.metafields.MetafieldId extractFailedField(com.talbero.framework.portal.BizResponse inResponse) {
        if (inResponse == null) {
            return null;
        }
        for (java.lang.Object message : inResponse.getMessages()) {
            if (message instanceof com.talbero.framework.util.MetafieldUserMessageImp
                    && ((com.talbero.framework.util.MetafieldUserMessageImp) message).getMetafieldId() != null) {
                return ((com.talbero.framework.util.MetafieldUserMessageImp) message).getMetafieldId();
            }
        }
        return null;
    }

    public void focusOnField(com.talbero.framework.metafields.MetafieldId inFieldId) {
        com.talbero.framework.presentation.ui.ICarinaWidget widget = getFormWidget(inFieldId);
        if (widget != null) {
            widget.requestFocus();
        }
    }

    public java.lang.String getSuccessMsg() { return _successMsg; }

    public void setSuccessMsg(java.lang.String inSuccessMsg) { _successMsg = inSuccessMsg; }

    private java.lang.String _successMsg;
}
