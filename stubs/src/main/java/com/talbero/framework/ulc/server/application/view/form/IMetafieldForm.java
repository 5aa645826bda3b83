// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.form.IMetafieldForm: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.form;

public interface IMetafieldForm {

    default java.lang.Object addFormWidgetFactory(com.talbero.framework.ulc.server.application.view.form.widget.factory.AbstractFormWidgetFactory a0) { return null; }

    default void dispose() {}

    default com.talbero.framework.portal.FieldChanges getFieldChanges() { return null; }

    default com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget getFormWidget(com.talbero.framework.metafields.MetafieldId a0) { return null; }

    default com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget[] getFormWidgets() { return null; }

    default java.lang.Object getLayout() { return null; }

    default com.talbero.framework.ulc.server.application.model.form.IMetafieldFormModel getModel() { return null; }

    default com.talbero.framework.util.ValueHolder getValues() { return null; }

    default void setLayout(com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy a0) {}

    default void setValues(java.lang.Object a0) {}

    default void validate() {}
}
