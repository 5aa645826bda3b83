/*
 * Checks every item in the gate transaction's equipment bundle and records a severe gate message
 * for each item whose attached unit is currently at a yard position. For each bundle entry,
 * execute resolves the bundle number to equipment, finds the unit attached to that equipment in
 * the thread's complex, and tests the unit's current position.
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
import com.talbero.road.business.model.TruckTransactionBundle;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.Collection;

/**
 * This adaptor rejects the transaction if any bundled equipment is currently in the yard.
 */
public class RejectBundledEqInYard extends BaseGateTaskAdaptor {

  public static final String BEAN_ID = "rejectBundledEqInYard";

  @Override
  public void execute(TransactionAndVisitHolder inDao) {
    Collection<TruckTransactionBundle> bundle = inDao.getTran().getTranBundle();
    // A null bundle means there is nothing to check. A bundle number that resolves to no
    // equipment, or equipment with no attached unit, is skipped without a message, whereas
    // RejectBundledEqNotInYard reports both cases.
    if (bundle != null) {
      UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
      // The unit finder is fetched once, outside the loop, and reused for every bundled item.
      for (TruckTransactionBundle bundledEq : bundle) {
        Equipment eq = Equipment.findEquipment(bundledEq.getTranbundleNbr());
        if (eq != null) {
          Unit unit = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(), eq);
          if (unit != null) {
            LocPosition eqPos = unit.findCurrentPosition();
            if (eqPos.isYardPosition()) {
              // One message is appended per offending item, so two bundled items in the yard give
              // two messages. Each message carries the equipment class, the full equipment id and
              // the position text.
              RoadBizUtil.getMessageCollector().appendMessage(
                  MessageLevel.SEVERE,
                  RoadPropertyKeys.GATE__BUNDLED_EQ_IN_YARD,
                  null,
                  new Object[]{eq.getEqClass(), eq.getEqIdFull(), eqPos.toString()}
              );
            }
          }
        }
      }
    }
  }
}
