// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.panel.TopBottomLayoutPanel: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.panel;

import com.ulcjava.base.application.ULCBorderLayoutPane;

/** One panel above another. */
public class TopBottomLayoutPanel extends AbstractLayoutPanel {

    private AbstractLayoutPanel _top;
    private AbstractLayoutPanel _bottom;

    public void setTopPanel(AbstractLayoutPanel inPanel) { _top = inPanel; }

    public void setBottomPanel(AbstractLayoutPanel inPanel) { _bottom = inPanel; }

    public AbstractLayoutPanel getTopPanel() { return _top; }

    public AbstractLayoutPanel getBottomPanel() { return _bottom; }

    protected com.ulcjava.base.application.ULCComponent createComponent() {
        ULCBorderLayoutPane pane = new ULCBorderLayoutPane();
        if (_top != null) {
            pane.add(_top.getComponent(), ULCBorderLayoutPane.NORTH);
        }
        if (_bottom != null) {
            pane.add(_bottom.getComponent(), ULCBorderLayoutPane.CENTER);
        }
        return pane;
    }
}
