// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.panel.TabPanel: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.panel;

/** One tab: a title and its content. */
public class TabPanel {

    private final com.talbero.framework.util.internationalization.PropertyKey _title;
    private com.ulcjava.base.application.ULCComponent _content;
    private AbstractLayoutPanel _panel;

    public TabPanel(com.talbero.framework.util.internationalization.PropertyKey inTitle) {
        _title = inTitle;
    }

    public TabPanel(com.talbero.framework.util.internationalization.PropertyKey inTitle, AbstractLayoutPanel inPanel) {
        _title = inTitle;
        _panel = inPanel;
    }

    public com.talbero.framework.util.internationalization.PropertyKey getTitle() { return _title; }

    public void setContent(com.ulcjava.base.application.ULCComponent inContent) {
        _content = inContent;
        _panel = null;
    }

    /** The content: the component set, else the panel's component. */
    public com.ulcjava.base.application.ULCComponent getContent() {
        return _content != null ? _content : _panel == null ? null : _panel.getComponent();
    }
}
