// Stand-in for the host platform's com.talbero.framework.presentation.ui.event.CarinaUIEvent: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.event;

/** An event of a screen element: its source and any data it carries. */
public class CarinaUIEvent implements com.talbero.framework.presentation.ui.event.ICarinaUIEvent {

    public CarinaUIEvent() {
        this(null, null);
    }

    public CarinaUIEvent(java.lang.Object inSource) {
        this(inSource, null);
    }

    public CarinaUIEvent(java.lang.Object inSource, java.lang.Object inData) {
        _source = inSource;
        _data = inData;
    }

    public java.lang.Object getData() { return _data; }

    public java.lang.Object getSource() { return _source; }

    private final java.lang.Object _source;
    private final java.lang.Object _data;
}
