// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.panel.AbstractLayoutPanel: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.panel;

/** A part of a form layout, building one component. */
public abstract class AbstractLayoutPanel implements IPanel {

    private com.talbero.framework.util.internationalization.PropertyKey _title;

    /** A titled border around the panel. */
    public void setTitle(com.talbero.framework.util.internationalization.PropertyKey inTitle) { _title = inTitle; }

    public com.talbero.framework.util.internationalization.PropertyKey getTitle() { return _title; }

    /** The component, in a titled border when a title was set. */
    public com.ulcjava.base.application.ULCComponent getComponent() {
        com.ulcjava.base.application.ULCComponent content = createComponent();
        if (_title == null) {
            return content;
        }
        com.ulcjava.base.application.ULCBorderLayoutPane pane = new com.ulcjava.base.application.ULCBorderLayoutPane();
        pane.add(content, com.ulcjava.base.application.ULCBorderLayoutPane.CENTER);
        return com.talbero.framework.ulc.server.application.view.ViewHelper.createTitledBorderPane(pane, _title);
    }

    protected abstract com.ulcjava.base.application.ULCComponent createComponent();
}
