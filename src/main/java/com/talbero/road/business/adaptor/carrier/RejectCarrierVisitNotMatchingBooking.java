/*
 * Records a severe message when the transaction's carrier visit differs from the vessel visit on
 * its booking. The message quotes both visit ids. The holder form forwards a non-null transaction
 * to the unit-bean form, and no subtype filter applies.
 */
package com.talbero.road.business.adaptor.carrier;

import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * This adaptor ensures that the carrier visit on the transaction matches the vessel visit on the booking.
 */
public class RejectCarrierVisitNotMatchingBooking extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {
  public static final String BEAN_ID = "rejectCarrierVisitNotMatchingBooking";


  /**
   * {@inheritDoc}
   */
  @Override
  public void execute(TransactionAndVisitHolder inOutDao)
  {
    TruckTransaction tran = inOutDao.getTran();

    if (tran != null) {
      execute(tran);
    }
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public void execute(IUnitBean inTran)
  {
    CarrierVisit cv = inTran.getTranCarrierVisit();

    // A transaction with no carrier visit has nothing to compare, so it passes here.
    if (cv == null) {
      return;
    }

    EquipmentOrder eqo = inTran.getTranEqo();
    // A missing booking, or a booking with no vessel visit, passes. Visits are compared with
    // equals. For example, a transaction visit with id V1 against a booking visit with id V2 adds
    // a message quoting V1 and V2.
    if (eqo != null && eqo.getEqoVesselVisit() != null && !eqo.getEqoVesselVisit().equals(cv)) {
      RoadBizUtil.getMessageCollector().appendMessage(
          MessageLevel.SEVERE,
          RoadPropertyKeys.GATE__CARRIER_NOT_MATCHING_BOOKING,
          null,
          new Object[]{
              cv.getCvId(),
              eqo.getEqoVesselVisit().getCvId()
          });
    }
  }
}
