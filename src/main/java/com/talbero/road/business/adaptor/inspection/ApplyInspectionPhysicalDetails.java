/*
 * Copies physical details recorded on an inspection onto the transaction. The container hook
 * covers a wider set of fields than the chassis hook. Each field is copied only when the
 * inspection has a value, so a field the inspection leaves blank keeps whatever the transaction
 * already held.
 */
package com.talbero.road.business.adaptor.inspection;

import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.model.RoadInspection;
import com.talbero.road.business.model.TruckTransaction;

import org.springframework.util.StringUtils;

public class ApplyInspectionPhysicalDetails extends BaseGateTaskInspectionAdaptor {

    public static final String BEAN_ID = "applyInspectionPhysicalDetails";

    @Override
    public void executeCtrInspection(TruckTransaction inTran, RoadInspection inInspection) throws BizViolation {
        // A null grade keeps the transaction's current grade; the same rule holds for each guarded
        // field below.
        if (inInspection.getInspEqGrade() != null) {
            inTran.setTranEqGrade(inInspection.getInspEqGrade());
        }
        if (inInspection.getInspEqMaterial() != null) {
            inTran.setTranMaterial(inInspection.getInspEqMaterial());
        }
        if (inInspection.getInspSafeWt() != null) {
            inTran.setTranCtrSafeWeight(inInspection.getInspSafeWt());
        }
        if (inInspection.getInspTareWt() != null) {
            inTran.setTranCtrTareWeight(inInspection.getInspTareWt());
        }
        if (inInspection.getInspCscDate() != null) {
            inTran.setTranCscDate(inInspection.getInspCscDate());
        }
        if(inInspection.getInspDoorDirection() != null) {
        	inTran.setTranCtrDoorDirection(inInspection.getInspDoorDirection());
        }

        if(inInspection.getInspPosOnTruck() != null){
            inTran.setTranCtrTruckPosition(inInspection.getInspPosOnTruck());
        }

        if (inInspection.getInspEqtypId() != null) {
            inTran.setTranCtrTypeId(inInspection.getInspEqtypId());
        }
        if (inInspection.getInspTankRails() != null) {
            inTran.setTranTankRails(inInspection.getInspTankRails());
        }
        // hasLength treats both null and "" as absent, so empty notes append nothing.
        if (StringUtils.hasLength(inInspection.getInspNotes())) {
            // Notes are appended, not set, so they add to any inspection notes already on the
            // transaction.
            inTran.appendInspectionNotes(inInspection.getInspNotes());
        }
        if (inInspection.getInspMnrStatus() != null) {
            inTran.setTranCtrMnrStatus(inInspection.getInspMnrStatus());
        }
        
    }

    @Override
    public void executeChsInspection(TruckTransaction inTran, RoadInspection inInspection) throws BizViolation {
       // The same inspection weight and type fields fill the chassis weights and chassis type
       // here.
       if (inInspection.getInspSafeWt() != null) {
           inTran.setTranChsSafeWeight(inInspection.getInspSafeWt());
       }
       if (inInspection.getInspTareWt() != null) {
           inTran.setTranChsTareWeight(inInspection.getInspTareWt());
       }
       if (inInspection.getInspEqtypId() != null) {
           inTran.setTranChsTypeId(inInspection.getInspEqtypId());
       }
       if (StringUtils.hasLength(inInspection.getInspNotes())) {
           inTran.appendInspectionNotes(inInspection.getInspNotes());
       }
    }

    @Override
    public String[] getDependentTasks() {
        // Runs after the inspection wait and after the physical-details task, both named by bean
        // id.
        return new String[] {"waitForContainerInspection", "applyPhysicalDetails"};
    }
}
