// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.panel.TwoColumnMultipleFieldLayoutPanel: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.panel;

public class TwoColumnMultipleFieldLayoutPanel extends com.talbero.framework.ulc.server.application.view.panel.AbstractLayoutPanel {

    public TwoColumnMultipleFieldLayoutPanel(java.util.Map a0) {
        }

    public void addLeftFieldAndLabel(com.talbero.framework.metafields.MetafieldId a0) {}

    public void addLeftFieldAndLabel(com.talbero.framework.metafields.MetafieldId a0, java.lang.Object a1) {}

    public void addRightFieldAndLabel(com.talbero.framework.metafields.MetafieldId a0) {}

    public void addRightFieldAndLabel(com.talbero.framework.metafields.MetafieldId a0, java.lang.Object a1) {}

    public java.lang.Object getComponent() { return null; }

    public void setTitle(com.talbero.framework.util.internationalization.PropertyKey a0) {}
}
