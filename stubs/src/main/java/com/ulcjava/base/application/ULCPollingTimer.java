// Stand-in for the host platform's com.ulcjava.base.application.ULCPollingTimer: a plain shell holding only the members the module calls.
package com.ulcjava.base.application;

public class ULCPollingTimer {

    public ULCPollingTimer(int a0, com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaPollingTimerActionListener a1) {
        }

    protected com.talbero.framework.presentation.command.IEntityCommand createUpdateCommand(java.lang.String a0, com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView a1) { return null; }

    public java.lang.Object getComponent() { return null; }

    public com.talbero.framework.ulc.server.context.UlcRequestContext getUlcRequestContext() { return null; }

    protected void internalDispose() {}

    public void restart() {}

    public void safePollingTimerActionPerformed(com.ulcjava.base.application.event.ActionEvent a0) {}

    public void setInitialDelay(int a0) {}

    public void setRepeats(boolean a0) {}

    public void stop() {}
}
