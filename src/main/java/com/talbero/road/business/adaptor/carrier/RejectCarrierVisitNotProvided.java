/*
 * For RE transactions, makes sure a carrier visit is present and records a severe "not provided"
 * message when none can be found. An empty visit is first filled from the booking, taking the rail
 * order's train visit when a rail order resolves and otherwise the booking's vessel visit. The
 * holder form forwards a non-null transaction to the unit-bean form, which does the work.
 */
package com.talbero.road.business.adaptor.carrier;

import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.RailOrder;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * This adaptor rejects the transaction if the carrier visit is not provided.
 * <p/>
 * <p>For RE transactions without a carrier visit, the visit is taken from the booking's rail order or vessel visit
 * when available.</p>
 */
public class RejectCarrierVisitNotProvided extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {
  public static final String BEAN_ID = "rejectCarrierVisitNotProvided";


  /**
   * {@inheritDoc}
   */
  @Override
  public void execute(TransactionAndVisitHolder inDao)
  {
    TruckTransaction tran = inDao.getTran();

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
    EquipmentOrder eqo = inTran.getTranEqo();
    // Only RE is handled. Any other subtype is neither filled nor reported.
    if (TranSubTypeEnum.RE.equals(inTran.getTranSubType())) {
      CarrierVisit cv = inTran.getTranCarrierVisit();
      // An existing visit is never replaced. The booking is consulted only when the visit is empty
      // and a booking is present.
      if (cv == null && eqo != null) {
        RailOrder ro = RailOrder.resolveRailOrderFromEqo(eqo);

        if (ro != null) {
          cv = ro.getEqoTrainVisit();
        } else {
          cv = eqo.getEqoVesselVisit();
        }
        // The derived value is stored even when it is null, in which case the field stays empty
        // and the check below reports it.
        inTran.setTranCarrierVisit(cv);
      }

      // This fires when the transaction had no visit and either there was no booking or the
      // booking yielded no visit. The message takes no parameters.
      if (cv == null) {
        RoadBizUtil.getMessageCollector().appendMessage(
            MessageLevel.SEVERE,
            RoadPropertyKeys.GATE__CARRIER_NOT_PROVIDED,
            null,
            null
        );
      }

    }
  }
}
