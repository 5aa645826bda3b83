// Stand-in for the host platform's com.talbero.community.ulc.server.application.view.SimpleInspectorPaneBuilder: a plain shell holding only the members the module calls.
package com.talbero.community.ulc.server.application.view;

public class SimpleInspectorPaneBuilder {

    public SimpleInspectorPaneBuilder(java.lang.String a0, boolean a1) {
        }

    public void addFieldToPane(com.talbero.framework.metafields.MetafieldId a0, com.talbero.framework.util.ValueHolder a1) {}

    public void addFillerRow() {}

    public com.ulcjava.base.application.ULCComponent getComponent() { return null; }
}
