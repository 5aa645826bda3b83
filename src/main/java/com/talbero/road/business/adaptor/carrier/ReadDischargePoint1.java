/*
 * Fills in discharge point 1 on a gate transaction, choosing the source by subtype. RE and DM use
 * the booking's first port of discharge, RB uses the bill of lading's, and every other subtype
 * uses the first port of discharge in a copy of the unit's routing.
 */
package com.talbero.road.business.adaptor.carrier;

import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.inventory.business.units.Routing;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * This adaptor reads and sets the discharge point 1 on the transaction.
 */
public class ReadDischargePoint1 extends BaseGateTaskAdaptor {
  public static final String BEAN_ID = "readDischargePoint1";
  /**
   * {@inheritDoc}
   */
  @Override
  public void execute(TransactionAndVisitHolder inOutDao)
  {
    TruckTransaction tran = inOutDao.getTran();
    // Without a transaction there is nothing to update.
    if (tran == null) {
      return;
    }

    EquipmentOrder eqo = tran.getTranEqo();
    if (TranSubTypeEnum.RE.equals(tran.getTranSubType()) || TranSubTypeEnum.DM.equals(tran.getTranSubType())) {

      if (eqo != null) {
        RoutingPoint pod = eqo.getEqoPod1();
        // For RE and DM, a discharge point already on the transaction is kept. The booking's value
        // only fills an empty field.
        if (tran.getTranDischargePoint1() == null) {
          tran.setTranDischargePoint1(pod);
        }
      }

    }else if(TranSubTypeEnum.RB.equals(tran.getTranSubType())){
     BillOfLading bl = tran.getTranBl();
      // For RB, the bill's first port of discharge replaces any existing value, including when
      // that port is null.
      if(bl != null){
        RoutingPoint pod = bl.getBlPod1();
        tran.setTranDischargePoint1(pod);
      }
    }else{
        // This branch covers every subtype other than RE, DM and RB. The routing's first port of
        // discharge is stored unconditionally once a unit and a routing exist.
        Unit unit = tran.getTranUnit();
      if(unit != null){
        Routing routing = unit.getCopyOfRouting();
        if(routing != null){
        RoutingPoint pod = routing.getRtgPOD1();
        tran.setTranDischargePoint1(pod);
       }
      }
    }
  }
}
