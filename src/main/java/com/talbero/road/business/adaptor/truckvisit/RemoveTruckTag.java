/*
 * Clears the truck's AEI tag id once its visit is finished.
 */
package com.talbero.road.business.adaptor.truckvisit;

import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Removes AEI tag from the truck
 */
public class RemoveTruckTag extends BaseGateTaskAdaptor {

  public static final String BEAN_ID = "removeTruckTag";

  @Override
  public void execute(TransactionAndVisitHolder inDao) {
    TruckVisitDetails tv = inDao.getTv();
    // The tag is cleared only when the visit status is OK or COMPLETE and no next stage is set.
    // The single & still requires both, but it evaluates both sides.
    if (tv != null
        && (TruckVisitStatusEnum.OK.equals(tv.getTvdtlsStatus())
        || TruckVisitStatusEnum.COMPLETE.equals(tv.getTvdtlsStatus()))
        & (tv.getTvdtlsNextStageId() == null)) {
      Truck truck = tv.getTvdtlsTruck();
      // A visit with no truck is skipped.
      if (truck != null) {
        truck.setTruckAeiTagId(null);
      }
    }
  }
}
