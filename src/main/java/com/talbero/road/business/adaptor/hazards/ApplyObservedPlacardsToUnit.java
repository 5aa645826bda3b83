/*
 * Replaces a unit's observed placards with the placards recorded on the truck transaction. execute
 * first clears the unit's existing observed placard set. Then, only when the transaction has a
 * placard set, it attaches a new ObservedPlacard for each transaction placard. With no placard
 * set, the unit ends up with no observed placards.
 */
package com.talbero.road.business.adaptor.hazards;

import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.imdg.ObservedPlacard;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.model.TransactionPlacard;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.Set;

/**
 * A task that applies the observed placards to the unit
 *
 */
public class ApplyObservedPlacardsToUnit extends BasePlacardsTask {

	public static final String BEAN_ID = "applyObservedPlacardsToUnit";

  public void execute(TransactionAndVisitHolder inOutDao) {
    TruckTransaction tran = inOutDao.getTran();
    Unit unit = tran.getTranUnit();
    // With no unit there is nothing to update, so the transaction's placards are ignored.
    if (unit == null){
      return;
    }

    Set<TransactionPlacard> tranPlacards = tran.getTranPlacards();
    if(tranPlacards != null){
      // Clearing before applying stops earlier observations from staying beside the new ones.
      clearExistingUnitObservedPlacsrds(unit);
      applyObservedPlacardsToUnit(unit, tranPlacards);
    } else {
      clearExistingUnitObservedPlacsrds(unit);
    }
  }

  /**
   * Empties the unit's set in place instead of replacing it; a null or already empty set is left
   * alone.
   */
  private void clearExistingUnitObservedPlacsrds(Unit inUnit) {
    Set obpSet = inUnit.getUnitObservedPlacards();
    if (obpSet != null && !obpSet.isEmpty()) {
      obpSet.clear();
    }
  }

  private void applyObservedPlacardsToUnit(Unit inUnit, Set<TransactionPlacard> inPlacards) {
    for(TransactionPlacard placard : inPlacards){
      try{
        Placard plac = placard.getTranplacardPlacard();
        ObservedPlacard observedPlacard = new ObservedPlacard();
        observedPlacard.attachPlacardToUnit(inUnit, plac);
      } catch (BizViolation bv) {
        RoadBizUtil.appendExceptionChain(bv);
      }
    }
  }
}
