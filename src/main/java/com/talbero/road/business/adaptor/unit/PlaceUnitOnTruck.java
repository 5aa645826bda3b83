/*
 * Builds a truck position on the truck visit's carrier visit from the transaction's truck slot and
 * door direction. Receivals and through transactions receive the unit into the facility at that
 * position. Deliveries mark the visit ARRIVED, move the unit there and record the position on the
 * transaction. Nothing happens when there is no transaction or no unit.
 */
package com.talbero.road.business.adaptor.unit;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class PlaceUnitOnTruck extends BaseGateTaskAdaptor {

    @Override
    public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {
        TruckTransaction tran = inOutDao.getTran();
        TruckVisitDetails tv = inOutDao.getTv();

        if (tran != null) {
            Unit unit = tran.getTranUnit();
            if (unit != null) {
                // A slot of 2 becomes "2"; an unset slot or door direction stays null.
                String ctrPos = tran.getTranCtrTruckPosition() != null ? String.valueOf(tran.getTranCtrTruckPosition()) : null;
                String doorDirection = (tran.getTranCtrDoorDirection() != null) ? tran.getTranCtrDoorDirection().getName() : null;
                CarrierVisit cv = tv.getCvdCv();
                LocPosition pos = LocPosition.createTruckPosition(cv, ctrPos, doorDirection);

                // The receive and delivery checks are independent ifs, so each test is made on its
                // own.
                if (tran.isReceival() || tran.isThrough()) {
                    unit.receiveIntoFacility(ContextHelper.getThreadFacility(), pos);
                }

                if (tran.isDelivery()) {
                	try {
                		tv.getCvdCv().safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
						unit.move(pos);
						// A DC subtype records the position as the chassis position; every other
						// subtype updates the container position.
						if (TranSubTypeEnum.DC.equals(tran.getTranSubType())) {
							tran.setTranChsPosition(pos);
						} else {
							tran.updateCtrPosition(pos);
						}
					} catch (BizViolation bizViolation) {
						RoadBizUtil.appendExceptionChain(bizViolation);
					}
                }
            }
        }
    }


    public static final String BEAN_ID = "placeUnitOnTruck";
}
