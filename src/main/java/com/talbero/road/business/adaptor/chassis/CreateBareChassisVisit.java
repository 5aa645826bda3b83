/*
 * Gate task that gives a unitless transaction a unit for its chassis. It finds or creates an
 * incoming road unit on the truck visit's carrier visit, marks it empty, sets its line operator,
 * attaches any chassis accessory and stores the unit on the transaction.
 */
package com.talbero.road.business.adaptor.chassis;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.GateTaskHelper;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Create the bare chassis visit for a chassis.
  *
 */
public class CreateBareChassisVisit extends BaseGateTaskAdaptor {

	public static final String  BEAN_ID = "createBareChassisVisit";

	@Override
	public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {
		TruckTransaction tran = inOutDao.getTran();
		Unit unit = tran.getTranUnit();
		// A transaction that already has a unit returns here, so a second run changes nothing.
		if (unit != null) {
			return;
		}
		TruckVisitDetails tv = inOutDao.getTv();
		Chassis chs = tran.getTranChassis();
		UnitManager unitMgr = (UnitManager)Roastery.getBean("unitManager");
		UnitFacilityVisit ufv = null;
		if (chs != null) {
			ufv = unitMgr.findOrCreateIncomingRoadUnit(ContextHelper.getThreadFacility(), tv.getCvdCv(), chs);
			unit = ufv.getUfvUnit();
			unit.updateFreightKind(FreightKindEnum.MTY);
		}
		if (unit != null) {
			// The line operator comes from the transaction's line when one is set, otherwise from
			// the chassis operator.
			if (tran.getTranLine() != null) {
				unit.updateLineOperator(tran.getTranLine());
			} else {
				unit.updateLineOperator(tran.getTranChsOperator());
			}
		}
		// The accessory is attached unless the collector already holds the GATE__ACC_IN_FACILITY
		// message. This step is reached even when there is no chassis and so no unit.
		if (!RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__ACC_IN_FACILITY)) {
			GateTaskHelper.attachEquipmentToUnit(unit, tran.getTranChsAccessory(), EqUnitRoleEnum.ACCESSORY_ON_CHS);
		}
		if (unit != null) {
			tran.setTranUnit(unit);
		}
	}
}
