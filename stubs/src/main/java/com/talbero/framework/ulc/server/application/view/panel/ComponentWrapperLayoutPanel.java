// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.panel.ComponentWrapperLayoutPanel: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.panel;

/** A layout panel around a ready-made component. */
public class ComponentWrapperLayoutPanel extends AbstractLayoutPanel {

    private final com.ulcjava.base.application.ULCComponent _component;

    public ComponentWrapperLayoutPanel(com.ulcjava.base.application.ULCComponent inComponent) {
        _component = inComponent;
    }

    protected com.ulcjava.base.application.ULCComponent createComponent() { return _component; }
}
