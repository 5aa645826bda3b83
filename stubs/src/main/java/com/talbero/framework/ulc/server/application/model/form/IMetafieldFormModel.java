// Stand-in for the host platform's com.talbero.framework.ulc.server.application.model.form.IMetafieldFormModel: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.model.form;

public interface IMetafieldFormModel {

    default void addFieldUsage(com.talbero.framework.presentation.variforms.api.FormFieldItem a0) {}

    default java.util.List<com.talbero.framework.presentation.metafields.FieldUsage> getFields() { return null; }

    default void removeFieldUsage(com.talbero.framework.presentation.metafields.FieldUsage a0) {}

    default void setFieldUsages(com.talbero.framework.presentation.metafields.FieldUsage[] a0) {}

    default void setFields(com.talbero.framework.presentation.metafields.FieldUsage[] a0) {}
}
