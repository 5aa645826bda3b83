// Stand-in for the host platform's com.talbero.framework.presentation.ui.IFormController: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui;

public interface IFormController {

    default void dispose() {}

    default java.lang.Object getAttribute(java.lang.String a0) { return null; }

    default java.io.Serializable getEntityGkey() { return null; }

    default com.talbero.framework.portal.FieldChanges getFieldChanges(boolean a0) { return null; }

    default boolean getFormUiProcessor() { return false; }

    default com.talbero.framework.presentation.ui.ICarinaWidget getFormWidget(com.talbero.framework.metafields.MetafieldId a0) { return null; }

    default com.talbero.framework.util.ValueHolder getValues() { return null; }

    default void setWidgetValue(com.talbero.framework.presentation.ui.ICarinaWidget a0, java.lang.Object a1) {}
}
