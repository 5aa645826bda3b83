/*
 * Moves the transaction's unit into the yard, but only when no severe errors have been recorded
 * and the client is not XPS. The truck's carrier visit is first marked ARRIVED. The target is the
 * chassis position for a bare chassis and the container position otherwise. When that position is
 * missing or still on a truck, a position in the gate's default yard is used instead.
 */
package com.talbero.road.business.adaptor.unit;

import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

public class PlaceUnitIntoYard extends BaseGateTaskAdaptor {

    public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {
        if (RoadBizUtil.haveNoSevereErrors() && !GateClientTypeEnum.XPS.equals(inOutDao.getGateClientType())) {
            TruckTransaction tran = inOutDao.getTran();
            // The visit phase is updated even when the transaction has no unit.
            inOutDao.getTv().getCvdCv().safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
            
            Unit unit = tran.getTranUnit();
            if (unit != null) {
                LocPosition pos;
                if (tran.isBareChassis()) {
                    pos = tran.getTranChsPosition();
                } else {
                    pos = tran.getTranCtrPosition();
                }

                // A container still showing a truck position gets a default-yard position; its
                // length comes from getTranEqLength called with BASIC20.
                if (pos == null || pos.isTruckPosition()) {
                    pos = LocPosition.createYardPosition(inOutDao.getGate().getDefaultYard(), null, null, tran.getTranEqLength(EquipBasicLengthEnum.BASIC20), false);
                }

                unit.move(pos);
            }
        }
    }
    
    public static final String BEAN_ID = "placeUnitIntoYard";
}
