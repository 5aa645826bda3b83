// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.panel.EmptyPanel: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.panel;

/** A layout panel showing nothing. */
public class EmptyPanel extends AbstractLayoutPanel {

    protected com.ulcjava.base.application.ULCComponent createComponent() { return new com.ulcjava.base.application.ULCFiller(); }
}
