/*
 * Reports that no PIN has been assigned on the records a delivery is checked against; the PIN
 * typed at the gate is not examined. Breakbulk deliveries fail when neither the cargo service
 * order nor the bill of lading carries a PIN, including when both records are absent. Other
 * deliveries are checked only for line operators whose use-PIN flag is true, and fail when the
 * unit has a routing with no PIN. Failures append SEVERE messages.
 */
package com.talbero.road.business.adaptor.unit;

import com.talbero.argo.business.reference.LineOperator;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.business.serviceorders.CargoServiceOrder;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectPinNbrNotAssigned extends BaseGateTaskAdaptor {

  public static final String BEAN_ID = "rejectPinNbrNotAssigned";


  public void execute(TransactionAndVisitHolder inDao) {
    TruckTransaction tran = inDao.getTran();
      if(tran != null) {
        if (tran.isBreakbulkDelivery()) { // For Breakbulk Delivery
          CargoServiceOrder tranDo = tran.getTranCargoServiceOrder();
          BillOfLading tranBl = tran.getTranBl();
          // The && short-circuits, so an absent record counts as having no PIN without a null
          // dereference.
          Boolean isDoHasPin = tranDo != null && tranDo.getCrgsoPin() != null;
          Boolean isBlHasPin = tranBl != null && tranBl.getBlPin() != null;
          // PIN error reported only if both DO and B/L do not have a PIN
          if (!isDoHasPin && !isBlHasPin) {
            // Either number may be null when its record is absent; both are passed to the message
            // as they are.
            String doNbr = (tranDo != null) ? tranDo.getSrvoNbr() : null;
            String blNbr = (tranBl != null) ? tranBl.getBlNbr() : null;
            RoadBizUtil.getMessageCollector().appendMessage(
                    MessageLevel.SEVERE,
                    RoadPropertyKeys.GATE__BREAKBULK_PIN_NBR_NOT_ASSIGNED,
                    null,
                    new Object[]{doNbr, blNbr});
          }
        } else { // For regular unit delivery
          Unit unit = tran.getTranUnit();
          LineOperator line = tran.getTranLine();
          if(line != null && checkLineOperatorForPinBasedDelevery(line)) {
            // A unit without routing, or no unit at all, is not reported; only an existing routing
            // with a null PIN fails.
            if(unit != null && unit.getUnitRouting() != null
                    && unit.getUnitRouting().getRtgPinNbr() == null) { // PIN not specified
              RoadBizUtil.getMessageCollector().appendMessage(
                      MessageLevel.SEVERE,
                      RoadPropertyKeys.GATE__PIN_NBR_NOT_ASSIGNED,
                      null,
                      new Object[]{ unit.getUnitId()});
            }
          }
        }
      }
  }

  /**
   * A null use-PIN flag means false, leaving PIN checks disabled for that line operator.
   */
  private boolean checkLineOperatorForPinBasedDelevery(LineOperator inLineOperator) {
    if(inLineOperator != null && inLineOperator.getLineopUsePinNbr() != null) {
      return inLineOperator.getLineopUsePinNbr();
    }
    return false;
  }
}
