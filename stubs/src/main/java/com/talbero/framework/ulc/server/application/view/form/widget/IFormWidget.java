// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.form.widget;

public interface IFormWidget {

    default java.lang.Object accept(com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidgetVisitor a0) { return null; }

    default void accept(com.talbero.framework.ulc.server.application.view.form.widget.IFormWidgetVisitor a0) {}

    default void addFormValueListener(com.talbero.argo.ulc.server.application.controller.form.EquipmentIdListener a0) {}

    default java.lang.Object addFormValueListener(com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener a0) { return null; }

    default void attachHasChangedSource(com.ulcjava.base.application.enabler.ULCHasChangedEnabler a0) {}

    default void dispose() {}

    default java.lang.Object getAttribute(java.lang.String a0) { return null; }

    default com.ulcjava.base.application.ULCComponent getComponent() { return null; }

    default com.talbero.framework.metafields.MetafieldId getMetafieldId() { return null; }

    default java.lang.String getUiValue() { return null; }

    default java.lang.Object getValue() { return null; }

    default void requestFocus() {}

    default void setAttribute(java.lang.String a0, boolean a1) {}

    default void setAttribute(java.lang.String a0, java.lang.Double a1) {}

    default void setAttribute(java.lang.String a0, java.lang.Object a1) {}

    default void setEnabled(boolean a0) {}

    default void setEnabled(java.lang.Boolean a0) {}

    default void setRequired(boolean a0) {}

    default void setRequired(java.lang.Boolean a0) {}

    default void setValue(boolean a0) {}

    default void setValue(com.talbero.framework.util.ValueObject a0) {}

    default void setValue(com.talbero.framework.util.ValueObject a0, boolean a1) {}

    default void setValue(com.talbero.framework.util.ValueObject[] a0, boolean a1) {}

    default void setValue(java.io.Serializable a0) {}

    default void setValue(java.lang.Double a0) {}

    default void setValue(java.lang.Long a0) {}

    default void setValue(java.lang.Long a0, boolean a1) {}

    default void setValue(java.lang.Object a0) {}

    default void setValue(java.lang.Object a0, boolean a1) {}

    default void setValue(java.lang.String a0) {}

    default void setValue(java.lang.String a0, boolean a1) {}

    default void setValue(java.util.Date a0) {}

    default void setVisible(boolean a0) {}
}
