// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.panel.TopBottomLayoutPanel: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.panel;

public class TopBottomLayoutPanel {

    public com.ulcjava.base.application.ULCComponent getComponent() { return null; }

    public void setBottomPanel(com.talbero.framework.ulc.server.application.view.panel.AbstractLayoutPanel a0) {}

    public void setBottomPanel(com.talbero.framework.ulc.server.application.view.panel.ComponentWrapperLayoutPanel a0) {}

    public void setBottomPanel(com.talbero.framework.ulc.server.application.view.panel.TopBottomLayoutPanel a0) {}

    public void setTopPanel(com.talbero.framework.ulc.server.application.view.panel.AbstractLayoutPanel a0) {}

    public void setTopPanel(com.talbero.framework.ulc.server.application.view.panel.MultipleFieldLayoutPanel a0) {}

    public void setTopPanel(com.talbero.framework.ulc.server.application.view.panel.TopBottomLayoutPanel a0) {}
}
