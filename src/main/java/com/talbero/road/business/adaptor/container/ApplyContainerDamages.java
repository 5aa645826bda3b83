/*
 * Hands BaseDamagesTask the container of a truck transaction and that container's damage record
 * through its two hooks; ApplyCtrAccessoryDamages fills the same hooks with the accessory and its
 * damages instead.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.argo.business.reference.Equipment;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.road.business.model.TruckTransaction;

public class ApplyContainerDamages extends BaseDamagesTask {
    public static final String BEAN_ID = "applyContainerDamages";

    @Override
    protected Equipment getEquipment(final TruckTransaction inTransaction) {
        return inTransaction.getTranContainer();
    }

    @Override
    protected UnitEquipDamages getEquipmentDamages(final TruckTransaction inTran) {
        return inTran.getTranCtrDmg();
    }
}
