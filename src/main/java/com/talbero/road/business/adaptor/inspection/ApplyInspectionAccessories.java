/*
 * Copies genset accessory details from an inspection onto the transaction. Container-side or
 * chassis-side fields are set depending on which hook the base class invokes.
 */
package com.talbero.road.business.adaptor.inspection;

import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.model.RoadInspection;
import com.talbero.road.business.model.TruckTransaction;

public class ApplyInspectionAccessories extends BaseGateTaskInspectionAdaptor {

    public static final String BEAN_ID = "applyInspectionAccessories";

    @Override
    public void executeCtrInspection(TruckTransaction inTran, RoadInspection inInspection) throws BizViolation {
        // The accessory number is overwritten even when the inspection's genset id is null. The
        // type id is copied only when a genset type is present.
        inTran.setTranCtrAccNbr(inInspection.getInspGensetId());
        if (inInspection.getInspGensetType() != null) {
            inTran.setTranCtrAccTypeId(inInspection.getInspGensetType().getEqtypId());
        }
    }

    @Override
    public void executeChsInspection(TruckTransaction inTran, RoadInspection inInspection) throws BizViolation {
        inTran.setTranChsAccNbr(inInspection.getInspGensetId());
        if (inInspection.getInspGensetType() != null) {
            inTran.setTranChsAccTypeId(inInspection.getInspGensetType().getEqtypId());
        }
    }

    @Override
    public String[] getDependentTasks() {
        // Names by bean id the task that must come first: the container inspection wait.
        return new String[] {"waitForContainerInspection"};
    }
}
