// Stand-in for the host platform's com.talbero.framework.presentation.ui.event.listener.AbstractCarinaEventListener: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.event.listener;

/** An action listener whose work is done in safeActionPerformed. */
public abstract class AbstractCarinaEventListener implements com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener {

    public AbstractCarinaEventListener() {
        this(null);
    }

    public AbstractCarinaEventListener(java.lang.String a0) {
        _name = a0;
    }

    public void actionPerformed(com.talbero.framework.presentation.ui.event.CarinaUIEvent inEvent) {
        safeActionPerformed(inEvent);
    }

    public java.lang.String getName() { return _name; }

    protected abstract void safeActionPerformed(com.talbero.framework.presentation.ui.event.CarinaUIEvent a0);

    private final java.lang.String _name;
}
