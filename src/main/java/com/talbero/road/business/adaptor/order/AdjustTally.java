/*
 * Adjusts the tally of an equipment order for a truck transaction's container, choosing whether to
 * count it against the transaction's order item or against no item. RM transactions always adjust
 * without an item. For others, both a container and an order item are required; dray transfer
 * receivals adjust without the item. When the restriction parameter is on, only a container that
 * has departed before is tallied against the item. The gate entry point reads two task parameters,
 * while the unit-bean entry point uses false for both.
 */
package com.talbero.road.business.adaptor.order;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.business.api.EquipmentOrderManager;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class AdjustTally extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {


	public static final String BEAN_ID = "adjustTally";

	private static final Logger LOGGER = LogManager.getLogger(AdjustTally.class);

   
	/**
	 * @param inOutDao : gate tran DAO
	 * @throws BizViolation
	 */
	@Override
	public void execute(final TransactionAndVisitHolder inOutDao) throws BizViolation {

		// Both flags come from the gate task's parameters and are false unless the parameter is
		// set true.
		boolean decrementAllowedForRMForSameLineAsEdo = inOutDao.isTrue("allowDecrementForEDO");
		boolean restrictTallyOutIncrementForNewREContainer = inOutDao.isTrue("restrictTallyOutIncrementForNewExportContainerInBooking");

		TruckTransaction tran = inOutDao.getTran();
		if (tran != null) {
			execute(tran,decrementAllowedForRMForSameLineAsEdo, restrictTallyOutIncrementForNewREContainer);
		}
	}

	@Override
	public void execute(IUnitBean inTran) throws BizViolation {
		// Callers that only have a unit bean get the default path: no same-line decrement and no
		// restriction on new export containers.
		execute(inTran, false, false);
	}

	/**
	 * @param inTran
	 * @throws BizViolation
	 */
	public void execute(IUnitBean inTran, Boolean inDecrementAllowedForRMForSameLineAsEdo, Boolean inRestrictTallyOutIncrementForNewREContainer) throws BizViolation {

		// Beans are looked up on every call rather than held in fields.
		EquipmentOrderManager orderMgr = (EquipmentOrderManager)Roastery.getBean("equipmentOrderManager");
		UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");

		LineOperator line = null;
		Unit departedUnit = null;

		Container ctr = inTran.getTranContainer();


		line = inTran.getTranLine();

		Unit unit = inTran.getTranUnit();
		DrayStatusEnum drayStatus = (unit != null ? unit.getUnitDrayStatus() : null);

		EquipmentOrderItem newEqoi = inTran.getTranEqoItem();

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Executing adjustTally task with container: " + ctr + ", orderitem: " + newEqoi + " transaction subtype: " + inTran.getTranSubType());
		}

		// For RM transactions, adjust the tally without an order item, passing the line if decrement for the same line as the EDO is allowed
		if (TranSubTypeEnum.RM.equals(inTran.getTranSubType())) {
			// The line is passed only when the parameter allows it and the transaction has a line;
			// otherwise the tally is adjusted by container alone.
			if (inDecrementAllowedForRMForSameLineAsEdo && line != null) {
				orderMgr.adjustTally(ctr, null, line);
			} else {
				orderMgr.adjustTally(ctr, null);
			}
		} else if (ctr != null && newEqoi != null) {

			// Dray transfer receivals: adjust the tally without an order item
			if (drayStatus != null && DrayStatusEnum.TRANSFER.equals(drayStatus) && TranSubTypeEnum.RE.equals(inTran.getTranSubType())) {
				// The dray status is read from the transaction's unit; with no unit this branch is
				// never taken.
				orderMgr.adjustTally(ctr, null);
			} else if (!inRestrictTallyOutIncrementForNewREContainer) {
				orderMgr.adjustTally(ctr, newEqoi);
			} else {
				// When restricted, only containers that have departed before are tallied against the order item
				departedUnit = unitFinder.findDepartedUnit(ContextHelper.getThreadComplex(), ctr);
				if (departedUnit == null) {
					orderMgr.adjustTally(ctr, null);
				} else {
					orderMgr.adjustTally(ctr, newEqoi);
				}
			}
		}
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Done executing adjustTally for transaction: " + inTran);
		}
	}

}
