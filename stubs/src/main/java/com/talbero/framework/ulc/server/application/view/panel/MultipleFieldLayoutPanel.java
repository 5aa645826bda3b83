// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.panel.MultipleFieldLayoutPanel: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.panel;

public class MultipleFieldLayoutPanel extends com.talbero.framework.ulc.server.application.view.panel.AbstractLayoutPanel {

    public MultipleFieldLayoutPanel(java.util.Map a0) {
        }

    public void addFieldAndLabel(com.talbero.framework.metafields.MetafieldId a0) {}

    public java.lang.Object getComponent() { return null; }

    public void setTitle(com.talbero.framework.util.internationalization.PropertyKey a0) {}
}
