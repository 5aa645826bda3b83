/*
 * Gate task that records chassis damages from a transaction, either on the chassis's active unit
 * or through the BaseDamagesTask flow. The two overrides tell that base flow which damages and
 * which equipment to use.
 */
package com.talbero.road.business.adaptor.chassis;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.business.Roastery;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.road.business.adaptor.container.BaseDamagesTask;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Update chassis damages from transaction.  At least one damage is specified.
 *
 */
public class ApplyChassisDamages extends BaseDamagesTask {

	public static final String  BEAN_ID = "applyChassisDamages";

	public void execute(TransactionAndVisitHolder inOutDao) {
		TruckTransaction tran = inOutDao.getTran();
		if (tran == null || getEquipmentDamages(tran) == null) {
			return;
		}
		// The damaged flag is set before the target is chosen, so it is set on every path that
		// gets past the guard.
		tran.setTranChsIsDamaged(Boolean.TRUE);

		// Copy chassis damage to the current chassis unit.  If no unit is found, then apply it
		// to the equipment as the base task does.
		UnitFinder unitFinder = (UnitFinder)Roastery.getBean("unitFinder");
		Chassis chassis = tran.getTranChassis();
		if (chassis == null) {
			// The entered number wins over the assigned number. With neither, the chassis stays
			// null and the base task runs.
			String nbr = (tran.getTranChsNbr() != null) ? tran.getTranChsNbr() : tran.getTranChsNbrAssigned();
			if (nbr != null) {
				chassis = Chassis.findChassis(nbr);
			}
		}
		// Only a transaction that reports Boolean.FALSE for owner chassis takes the unit path;
		// TRUE and null both fall back to the base task.
		if (chassis == null || !Boolean.FALSE.equals(tran.isOwnerChassis())) {
			super.execute(inOutDao);
		} else {
			// The damages go on the active unit in the thread's complex. If no active unit is
			// found, they go to the equipment instead.
			Unit chsUnit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), chassis);
			if (chsUnit != null) {
				RoadBizUtil.cloneDamages(chsUnit, chassis, tran.getTranChsDmg());
			} else {
				super.execute(inOutDao);
			}
		}
	}

	@Override
	protected UnitEquipDamages getEquipmentDamages(TruckTransaction inTran) {
		return inTran.getTranChsDmg();
	}

	@Override
	protected Equipment getEquipment(TruckTransaction inTransaction) {
		return inTransaction.getTranChassis();
	}
}
