/*
 * Raises a severe gate message listing placard ids that the transaction's hazards call for but
 * that were not observed. Hazards.getPlacardIdsMissing does the comparison, and the base class
 * supplies the observed set and the joined text.
 */
package com.talbero.road.business.adaptor.hazards;

import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.Set;

/**
 * A task that rejects missing placards
 *
 */
public class RejectMissingPlacards extends BasePlacardsTask {

  public static final String BEAN_ID = "rejectMissingPlacards";


  public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {

    Set<String> placardIdsMissing = Hazards.getPlacardIdsMissing(inOutDao.getTran().getTranHaz(), getObservedPlacards(inOutDao.getTran()));
    // One message covers all missing ids together, for example "3, 8", rather than one message per
    // placard.
    if (!placardIdsMissing.isEmpty()) {
      RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__PLACARD_NOT_PRESENT, null,  new String[]{getPlacardsText(placardIdsMissing)});
    }
  }

}
