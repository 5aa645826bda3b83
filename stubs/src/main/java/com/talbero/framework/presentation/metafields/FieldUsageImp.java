// Stand-in for the host platform's com.talbero.framework.presentation.metafields.FieldUsageImp: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.metafields;

public class FieldUsageImp extends com.talbero.framework.presentation.metafields.FieldUsage {

    public FieldUsageImp(com.talbero.framework.metafields.MetafieldId a0, com.talbero.framework.presentation.context.RequestContext a1) {
        }

    public FieldUsageImp(com.talbero.framework.metafields.MetafieldId a0, com.talbero.framework.ulc.server.context.UlcRequestContext a1) {
        }

    public void setAttribute(java.lang.String a0, boolean a1) {}

    public void setDisplayMode(java.lang.Object a0) {}

    public void setWidgetType(java.lang.Object a0) {}
}
