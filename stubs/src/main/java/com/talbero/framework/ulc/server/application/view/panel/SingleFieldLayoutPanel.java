// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.panel.SingleFieldLayoutPanel: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.panel;

public class SingleFieldLayoutPanel {

    public SingleFieldLayoutPanel(java.util.Map a0) {
        }

    public void setFieldWithoutLabel(com.talbero.framework.metafields.MetafieldId a0) {}
}
