/*
 * Copies reefer readings from the container inspection onto the gate transaction. The base class's
 * execute calls executeCtrInspection only when a container inspection was found.
 */
package com.talbero.road.business.adaptor.inspection;

import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.model.RoadInspection;
import com.talbero.road.business.model.TruckTransaction;

/**
 *  This adapter applies reefer details recorded in a road inspection to
 *  the current gate transaction.
 */

public class ApplyInspectionReeferDetails extends BaseGateTaskInspectionAdaptor {

	public static final String BEAN_ID = "applyInspectionReeferDetails";
	
    public ApplyInspectionReeferDetails() {
    }

    public void executeCtrInspection(TruckTransaction inTran, RoadInspection inInspection) throws BizViolation {

        inTran.setTranTempObserved(inInspection.getInspTempObserved());
        inTran.setTranTempSetting(inInspection.getInspTempSetting());
        inTran.setTranVentSetting(inInspection.getInspVentSetting());
        // The vent unit is copied only when a vent setting was recorded, so a null setting leaves
        // the transaction's existing vent unit unchanged.
        if (inInspection.getInspVentSetting() != null) {
        	inTran.setTranVentUnit(inInspection.getInspVentUnit());
        }

    }

    public String[] getDependentTasks() {
        String[] deps = {"waitForContainerInspection", "applyReeferDetails"};
        return deps;
    }

}
