// Stand-in for the host platform's com.talbero.framework.presentation.ui.event.listener.AbstractCarinaPollingTimerEventListener: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.event.listener;

public class AbstractCarinaPollingTimerEventListener {

    public com.talbero.framework.portal.query.DataQuery createQuery() { return null; }

    public void dispose() {}
}
