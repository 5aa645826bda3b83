/*
 * Gate task for a receival that is not a bare chassis. It takes the chassis off the transaction's
 * unit and moves the resulting chassis unit to the chassis position given on the transaction.
 */
package com.talbero.road.business.adaptor.chassis;

import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Place the dismounted chassis in yard.
 *
 */
public class PlaceDismountedChassisIntoYard extends BaseGateTaskAdaptor {

	public static final String  BEAN_ID = "placeDismountedChassisIntoYard";

	@Override
	public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {
		TruckTransaction tran = inOutDao.getTran();
		if (tran == null) {
			return;
		}
		// Any other transaction gets a SEVERE invalid-task message, and nothing is moved.
		if (!tran.isReceival() || tran.isBareChassis()) {
			// Invalid task: only valid for receivals that are not bare chassis.
			RoadBizUtil.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__INVALID_TASK,
					null, "placeDismountedChassisIntoYard");
		} else {
			Chassis chs = tran.getTranChassis();
			LocPosition chsPos = tran.getTranChsPosition();
			Unit ctrUnit = tran.getTranUnit();
			// Nothing happens unless the chassis, its position and the unit are all present.
			if (chs != null && chsPos != null && ctrUnit != null) {
				Unit chsUnit = inOutDao.getDismountedChassisUnit();
				// The dismounted chassis unit is cached on the holder, so a repeated call reuses
				// it instead of dismounting again.
				if (chsUnit == null) {
					chsUnit = ctrUnit.dismount();
					inOutDao.setDismountedChassisUnit(chsUnit);
				}
				// If dismount gives no unit, nothing is moved.
				if (chsUnit != null) {
					chsUnit.move(chsPos);
				}
			}
		}
	}
}
