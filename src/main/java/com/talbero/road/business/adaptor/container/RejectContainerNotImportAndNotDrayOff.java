/*
 * Gate task that throws a BizViolation, rather than posting a message, when the transaction's unit
 * is neither in the IMPORT category nor marked dray-off. A missing transaction or unit passes
 * without error.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Reject Container not import and not dray off descriptor.
 */
public class RejectContainerNotImportAndNotDrayOff extends BaseGateTaskAdaptor {
	public static final String BEAN_ID = "rejectContainerNotImportAndNotDrayOff";

	@Override
	public void execute(TransactionAndVisitHolder inDao) throws BizViolation {
		TruckTransaction tran = inDao.getTran();
		if (tran != null) {
			Unit unit = tran.getTranUnit();
			if (unit != null) {
				// Rejection needs both tests to fail. A non-import unit that is dray-off passes,
				// and so does an import unit that is not dray-off.
				if (!UnitCategoryEnum.IMPORT.equals(unit.getUnitCategory()) && !unit.isDrayOff()) {
					throw BizViolation.create(InventoryPropertyKeys.UNIT__NOT_IMPORT_OR_DRAYOFF, null, unit,
							unit.getUnitCategory(), unit.getUnitFreightKind());
				}
			}
		}
	}
}
