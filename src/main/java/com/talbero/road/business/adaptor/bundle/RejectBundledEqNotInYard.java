/*
 * Checks every item in the gate transaction's equipment bundle and records a severe gate message
 * for each item that cannot be confirmed to be in the yard. For each entry, execute resolves the
 * bundle number to equipment, finds the attached unit in the thread's complex, and reads that
 * unit's current position. Each step that comes up empty stops the checks for that item with its
 * own message key. At most one message is produced per bundle entry.
 */
package com.talbero.road.business.adaptor.bundle;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckTransactionBundle;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.Collection;

/**
 * This adaptor rejects the transaction if any bundled equipment is unknown, has no attached unit,
 * or is not currently in the yard.
 */
public class RejectBundledEqNotInYard
    extends BaseGateTaskAdaptor {

  public static final String BEAN_ID = "rejectBundledEqNotInYard";

  @Override
  public void execute(TransactionAndVisitHolder inDao) {
    TruckTransaction tran = inDao.getTran();

    Collection<TruckTransactionBundle> bundle = tran.getTranBundle();
    // A null bundle produces no messages at all. An empty bundle also passes, because the loop
    // body never runs.
    if (bundle != null) {
      UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
      for (TruckTransactionBundle bundledEq : bundle) {
        Equipment eq = Equipment.findEquipment(bundledEq.getTranbundleNbr());
        // The unknown-equipment message can quote only the raw bundle number, because there is no
        // equipment object to take a class or full id from.
        if (eq == null) {
          RoadBizUtil.getMessageCollector().appendMessage(
              MessageLevel.SEVERE,
              RoadPropertyKeys.GATE__BUNDLED_EQ_UNKNOWN,
              null,
              new Object[]{bundledEq.getTranbundleNbr()}
          );
          // Skipping to the next entry prevents the unit lookup from running with a null
          // equipment.
          continue;
        }

        Unit unit = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(), eq);
        // Equipment with no attached unit has no position to test, so it is reported as having an
        // unknown position rather than as not in the yard.
        if (unit == null) {
          RoadBizUtil.getMessageCollector().appendMessage(
              MessageLevel.SEVERE,
              RoadPropertyKeys.GATE__BUNDLED_EQ_POSITION_UNKNOWN,
              null,
              new Object[]{eq.getEqClass(), eq.getEqIdFull()}
          );
          continue;
        }

        LocPosition eqPos = unit.findCurrentPosition();
        // This reaches only equipment that was found and has an attached unit. The message
        // includes the position text, so the user can see where the unit actually is.
        if (!eqPos.isYardPosition()) {
          RoadBizUtil.getMessageCollector().appendMessage(
              MessageLevel.SEVERE,
              RoadPropertyKeys.GATE__BUNDLED_EQ_NOT_IN_YARD,
              null,
              new Object[]{eq.getEqClass(), eq.getEqIdFull(), eqPos.toString()}
          );
        }
      }
    }
  }
}
