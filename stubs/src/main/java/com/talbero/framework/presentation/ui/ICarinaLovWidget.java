// Stand-in for the host platform's com.talbero.framework.presentation.ui.ICarinaLovWidget: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui;

public interface ICarinaLovWidget {

    default java.lang.Object addFormValueListener(com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener a0) { return null; }

    default void dispose() {}

    default void fireEvent(java.lang.String a0) {}

    default java.lang.Object getAttributes() { return null; }

    default com.talbero.framework.presentation.metafields.FieldUsage getFieldUsage() { return null; }

    default com.talbero.framework.presentation.lovs.Lov getLov() { return null; }

    default java.lang.Object getLovKey() { return null; }

    default java.lang.Object getMetafieldId() { return null; }

    default com.ulcjava.base.application.ULCComponent getNativeComponent() { return null; }

    default java.lang.String getUiValue() { return null; }

    default java.lang.String getValue() { return null; }

    default void requestFocus() {}

    default void selectSingleChoiceElement() {}

    default void setAttribute(java.lang.String a0, boolean a1) {}

    default void setAttribute(java.lang.String a0, java.lang.Object a1) {}

    default void setEnabled(boolean a0) {}

    default void setLovExtraEntry(java.lang.Object a0) {}

    default void setLovKey(com.talbero.framework.presentation.lovs.factory.ParentDependentLovKey a0) {}

    default void setLovKey(com.talbero.framework.presentation.lovs.key.DynamicLovKey a0) {}

    default void setLovKey(com.talbero.framework.presentation.lovs.key.IDomainQueryLovKey a0) {}

    default void setLovKey(java.lang.Object a0) {}

    default void setValue(java.io.Serializable a0) {}

    default void setValue(java.lang.Object a0) {}

    default void setValue(java.lang.Object a0, boolean a1) {}

    default void setValue(java.lang.String a0) {}

    default void setVisible(boolean a0) {}
}
