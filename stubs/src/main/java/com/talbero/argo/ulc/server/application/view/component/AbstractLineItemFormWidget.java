// Stand-in for the host platform's com.talbero.argo.ulc.server.application.view.component.AbstractLineItemFormWidget: a plain shell holding only the members the module calls.
package com.talbero.argo.ulc.server.application.view.component;

public class AbstractLineItemFormWidget {

    public AbstractLineItemFormWidget(com.talbero.framework.presentation.metafields.FieldUsage a0, com.talbero.framework.metafields.MetafieldIdList a1, java.lang.String a2, java.lang.String a3, java.lang.String a4) {
        }

    public static com.ulcjava.base.application.ULCBoxPane ULCBoxPane;

    public void dispose() {}

    public com.talbero.framework.presentation.metafields.FieldUsage getFieldUsage() { return null; }

    public boolean getTable() { return false; }

    protected void internalSetValue(java.lang.Object a0) {}
}
