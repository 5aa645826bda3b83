// Stand-in for the host platform's com.talbero.framework.presentation.variforms.Form: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.variforms;

public class Form {

    public com.talbero.framework.metafields.entity.EntityId getEntityId() { return null; }

    public java.lang.Object getFormContent(com.talbero.framework.presentation.variforms.FormAction a0) { return null; }

    public java.lang.Object getFormContent(java.lang.Object a0) { return null; }

    public java.lang.String getTitle() { return null; }

    public com.talbero.framework.metafields.MetafieldId getTitleField() { return null; }

    public java.lang.Object getVariformId() { return null; }
}
