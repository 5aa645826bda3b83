// Stand-in for the host platform's com.talbero.framework.presentation.ui.ICarinaWidget: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui;

/** A toolkit-neutral form widget: its field, value, state and listeners (see CarinaWidget). */
public interface ICarinaWidget {

    default void addEnterKeyListener(com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener a0) {}

    default void addEventListener(com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener a0) {}

    default void addFormValueListener(com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener a0) {}

    /** Fires the event of that name ("onChange": the value listeners are told of the current value). */
    default void fireEvent(java.lang.String a0) {}

    default java.lang.Object getAttribute(java.lang.String a0) { return getAttributes().get(a0); }

    default java.util.Map<java.lang.String, java.lang.Object> getAttributes() { return new java.util.HashMap<java.lang.String, java.lang.Object>(); }

    default com.talbero.framework.presentation.metafields.FieldUsage getFieldUsage() { return null; }

    default com.talbero.framework.metafields.MetafieldId getMetafieldId() { return getFieldUsage() == null ? null : getFieldUsage().getMetafieldId(); }

    /** @return the toolkit's own widget, if any */
    default <T> T getNativeComponent() { return null; }

    /** @return the value as the user sees it (text) */
    default java.lang.String getUiValue() { return getValue() == null ? null : getValue().toString(); }

    default java.lang.Object getValue() { return null; }

    /** @return the toolkit's label of the widget, if any */
    default <T> T getWidgetLabel() { return null; }

    default boolean isEnabled() { return true; }

    default boolean isRequired() { return false; }

    default boolean isVisible() { return true; }

    default void removeFormValueListener(com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener a0) {}

    default void requestFocus() {}

    default void setAttribute(java.lang.String a0, java.lang.Object a1) { getAttributes().put(a0, a1); }

    default void setEnabled(boolean a0) {}

    default void setRequired(boolean a0) {}

    default void setToolTipText(java.lang.String a0) {}

    default void setValue(java.lang.Object a0) { setValue(a0, true); }

    /** Sets the value; the value listeners are told of it when inNotify is true. */
    default void setValue(java.lang.Object a0, boolean a1) {}

    default void setVisible(boolean a0) {}

    default void setWidgetLabelText(java.lang.String a0) {}

    /** @throws com.talbero.framework.util.BizViolation when the widget is required and has no value */
    default void validate() throws com.talbero.framework.util.BizViolation {}
}
