// Stand-in for the host platform's com.talbero.framework.presentation.ui.IFormController: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui;

public interface IFormController {

    void dispose();

    java.lang.Object getAttribute(java.lang.String a0);

    java.io.Serializable getEntityGkey();

    com.talbero.framework.portal.FieldChanges getFieldChanges(boolean a0) throws com.talbero.framework.util.BizViolation;

    com.talbero.framework.presentation.ui.IFormUiProcessor getFormUiProcessor();

    com.talbero.framework.presentation.ui.ICarinaWidget getFormWidget(com.talbero.framework.metafields.MetafieldId a0);

    com.talbero.framework.util.ValueHolder getValues();

    void setWidgetValue(com.talbero.framework.presentation.ui.ICarinaWidget a0, java.lang.Object a1);
}
