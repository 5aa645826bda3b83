// Stand-in for the host platform's com.talbero.framework.presentation.ui.ICarinaWidget: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui;

public interface ICarinaWidget {

    default java.lang.Object addEnterKeyListener(com.talbero.framework.presentation.ui.event.listener.AbstractCarinaEventListener a0) { return null; }

    default java.lang.Object addEventListener(com.talbero.framework.presentation.ui.event.listener.AbstractCarinaEventListener a0) { return null; }

    default java.lang.Object addFormValueListener(com.talbero.argo.presentation.ui.event.listener.EquipmentIdListener a0) { return null; }

    default java.lang.Object addFormValueListener(com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener a0) { return null; }

    default void fireEvent(java.lang.String a0) {}

    default java.lang.Object getAttribute(java.lang.String a0) { return null; }

    default com.talbero.framework.presentation.metafields.FieldUsage getFieldUsage() { return null; }

    default com.talbero.framework.metafields.MetafieldId getMetafieldId() { return null; }

    default com.ulcjava.base.application.ULCComponent getNativeComponent() { return null; }

    default java.lang.String getUiValue() { return null; }

    default java.lang.String getValue() { return null; }

    default boolean getWidgetLabel() { return false; }

    default boolean isRequired() { return false; }

    default boolean isVisible() { return false; }

    default void removeFormValueListener(com.talbero.argo.presentation.ui.event.listener.EquipmentIdListener a0) {}

    default void requestFocus() {}

    default void setAttribute(java.lang.String a0, boolean a1) {}

    default void setAttribute(java.lang.String a0, java.lang.Double a1) {}

    default void setAttribute(java.lang.String a0, java.lang.Object a1) {}

    default void setEnabled(boolean a0) {}

    default void setRequired(boolean a0) {}

    default void setRequired(java.lang.Boolean a0) {}

    default void setToolTipText(java.lang.String a0) {}

    default void setValue(boolean a0) {}

    default void setValue(double a0) {}

    default void setValue(java.io.Serializable a0) {}

    default void setValue(java.io.Serializable a0, boolean a1) {}

    default void setValue(java.lang.Long a0) {}

    default void setValue(java.lang.Object a0) {}

    default void setValue(java.lang.Object a0, boolean a1) {}

    default void setValue(java.lang.String a0) {}

    default void setValue(java.lang.String a0, boolean a1) {}

    default void setValue(java.util.Date a0) {}

    default void setVisible(boolean a0) {}

    default void setWidgetLabelText(java.lang.String a0) {}

    default void validate() {}
}
