// Stand-in for the host platform's com.talbero.inventory.ulc.server.application.view.component.EqHazardFormWidget: a plain shell holding only the members the module calls.
package com.talbero.inventory.ulc.server.application.view.component;

public class EqHazardFormWidget {

    public EqHazardFormWidget(com.talbero.framework.presentation.metafields.FieldUsage a0, boolean a1) {
        }

    public com.talbero.framework.presentation.metafields.FieldUsage getFieldUsage() { return null; }
}
