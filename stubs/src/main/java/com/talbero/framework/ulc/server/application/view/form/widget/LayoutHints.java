// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.form.widget.LayoutHints: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.form.widget;

/** How a widget wants to be laid out. */
public class LayoutHints {

    private boolean _spanColumns;
    private boolean _fillVertical;

    public LayoutHints() {
    }

    public LayoutHints(boolean inSpanColumns, boolean inFillVertical) {
        _spanColumns = inSpanColumns;
        _fillVertical = inFillVertical;
    }

    public boolean isSpanColumns() { return _spanColumns; }

    public boolean isFillVertical() { return _fillVertical; }
}
