/*
 * Shows a gate lane monitor table limited to lanes whose gate or exchange area is active. It
 * refreshes the table on a timer whose period comes from the MONITOR_REFRESH setting in seconds;
 * the timer is started in init and stopped in dispose.
 */
package com.talbero.road.presentation.view;

import com.talbero.argo.business.api.ArgoCompoundField;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.Disjunction;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.CarinaPollingTimer;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaPollingTimerEventListener;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.road.RoadConfig;
import com.talbero.road.business.api.RoadCompoundField;

public class GateLaneMonitorSharedUiTableManager extends DefaultSharedUiTableManager {

  private CarinaPollingTimer _pollingTimer;

  @Override
  protected void init() {
    super.init();
    // The setting is read once per init. A value of zero or below creates no timer, so no
    // automatic refresh is scheduled. For a setting of 10, the period is 10 * 1000 = 10000 ms.
    final int timerDelaySecs = (int) RoadConfig.MONITOR_REFRESH.getValue(FrameworkPresentationUtils.getUserContext());
    if (timerDelaySecs > 0) {
      _pollingTimer = new CarinaPollingTimer((timerDelaySecs * 1000),
        new AbstractCarinaPollingTimerEventListener() {
          public void safePollingTimerActionPerformed(CarinaUIEvent inEvent) {
            getTableController().refresh();
            getTableController().getLastRefreshTimestamp();
          }
        });

      // The first refresh always waits 5000 ms, whatever the configured period.
      _pollingTimer.setInitialDelay(5000);
      _pollingTimer.setRepeats(true);
      _pollingTimer.start();
    }
  }

  @Override
  public DataQuery createQuery() {
    // The cast requires the parent to build a DomainQuery; any other query type would throw
    // ClassCastException here.
    final DomainQuery query = (DomainQuery) super.createQuery();

    // A lane is kept if either its gate or its exchange area is ACTIVE, and it drops out only when
    // both are inactive.
    final Disjunction activeParentPredicate = (Disjunction) PredicateFactory.disjunction()
      .add(PredicateFactory.eq(RoadCompoundField.GATELN_GATE_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE))
      .add(PredicateFactory.eq(ArgoCompoundField.XCHLN_XCHAREA_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE));
    query.addDqPredicate(activeParentPredicate);

    return query;
  }

  @Override
  public void dispose() {
    super.dispose();
    // The null check covers the case where no timer was created because polling was disabled.
    if (_pollingTimer != null) {
      _pollingTimer.stop();
      _pollingTimer = null;
    }
  }
}
