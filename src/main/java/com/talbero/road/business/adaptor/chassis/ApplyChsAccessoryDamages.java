/*
 * Damage task that reuses the BaseDamagesTask flow for the chassis accessory. Its two overrides
 * hand that flow the transaction's accessory damages and the accessory equipment in place of the
 * chassis.
 */
package com.talbero.road.business.adaptor.chassis;

import com.talbero.argo.business.reference.Equipment;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.road.business.adaptor.container.BaseDamagesTask;
import com.talbero.road.business.model.TruckTransaction;

public class ApplyChsAccessoryDamages extends BaseDamagesTask {

	public static final String  BEAN_ID = "applyChsAccessoryDamages";

	@Override
	protected UnitEquipDamages getEquipmentDamages(TruckTransaction inTran) {
		return inTran.getTranChsAccDamage();
	}

	@Override
	protected Equipment getEquipment(TruckTransaction inTransaction) {
		return inTransaction.getTranChsAccessory();
	}
}
