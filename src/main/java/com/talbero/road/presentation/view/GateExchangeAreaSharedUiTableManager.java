/*
 * Keeps a gate exchange area table current with a repeating timer, and also treats changes to
 * GateLane entities as affecting the table.
 */
package com.talbero.road.presentation.view;

import com.talbero.framework.presentation.ui.CarinaPollingTimer;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaPollingTimerEventListener;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;

/**
 * Table manager for gate exchange areas; a CarinaPollingTimer refreshes the table every five seconds.
 */
public class GateExchangeAreaSharedUiTableManager extends DefaultSharedUiTableManager {

  private CarinaPollingTimer _pollingTimer;

  @Override
  protected void init() {
    super.init();
    // The period is 5000 ms, and with the 5000 ms initial delay set below, the first refresh comes
    // five seconds after init.
    _pollingTimer = new CarinaPollingTimer(5000, new AbstractCarinaPollingTimerEventListener() {
      public void safePollingTimerActionPerformed(CarinaUIEvent inEvent) {
        getTableController().refresh();
      }
    });

    _pollingTimer.setInitialDelay(5000);
    _pollingTimer.setRepeats(true);
    _pollingTimer.start();
  }

  @Override
  public boolean isAffectedByEntity(String inEntityName) {
    // Changes to GateLane entities count in addition to the entities the parent class already
    // accepts.
    return super.isAffectedByEntity(inEntityName) || "GateLane".equals(inEntityName);
  }

  @Override
  public void dispose() {
    super.dispose();
    // Stopping and clearing the timer ends polling after disposal, and the null check makes a
    // second dispose do nothing.
    if (_pollingTimer != null) {
      _pollingTimer.stop();
      _pollingTimer = null;
    }
  }
}
