package com.talbero.road.business.adaptor.container;

import com.talbero.argo.business.reference.Equipment;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.road.business.model.TruckTransaction;

public class ApplyCtrAccessoryDamages extends BaseDamagesTask {
    public static final String BEAN_ID = "applyCtrAccessoryDamages";

    @Override
    protected UnitEquipDamages getEquipmentDamages(final TruckTransaction inTran) {
        return inTran.getTranCtrAccDamage();
    }

    @Override
    protected Equipment getEquipment(final TruckTransaction inTransaction) {
        return inTransaction.getTranCtrAccessory();
    }

}
