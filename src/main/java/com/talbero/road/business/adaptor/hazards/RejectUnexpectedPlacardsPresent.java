/*
 * Raises a severe gate message for observed placards that the transaction's hazards do not permit.
 * Only when there are none does it check the second case: a transaction marked as placarded whose
 * hazards allow no placards at all. The two messages never appear together.
 */
package com.talbero.road.business.adaptor.hazards;

import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.Set;

/**
 * A task that rejects unexpected placards
 *
 */
public class RejectUnexpectedPlacardsPresent extends BasePlacardsTask {

  public static final String BEAN_ID = "rejectUnexpectedPlacardsPresent";


  public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {
    TruckTransaction tran = inOutDao.getTran();
    Hazards hazards = tran.getTranHaz();

    Set<String> placardIdsNotPermitted = Hazards.getPlacardIdsNotPermitted(inOutDao.getTran().getTranHaz(), getObservedPlacards(inOutDao.getTran()));
    if (!placardIdsNotPermitted.isEmpty()) {
      RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__UNEXPECTED_PLACARD_PRESENT, null,  new String[]{getPlacardsText(placardIdsNotPermitted)});
    } else {
      // Null hazards and hazards with no placard ids both mean that no placard is allowed.
      boolean arePlacardsAllowed = hazards != null && !hazards.getAllPlacardIds().isEmpty();
      // For example, a transaction flagged as placarded with null hazards and no observed placards
      // gets the observed-on-container message, with its equipment number as the argument.
      if (inOutDao.getTran().getTranIsPlacarded() && !arePlacardsAllowed){
        RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__PLACARD_OBSERVED_ON_CTR, null,  new String[]{tran.getEqNbr()});
      }
    }
  }

}
