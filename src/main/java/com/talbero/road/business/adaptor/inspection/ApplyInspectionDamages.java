/*
 * Copies damages from an inspection onto the transaction through RoadInspectionUtil. There is one
 * hook each for container, container accessory, chassis and chassis accessory, and each hook calls
 * the matching clone method. The base class decides which hooks run.
 */
package com.talbero.road.business.adaptor.inspection;

import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.model.RoadInspection;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadInspectionUtil;

public class ApplyInspectionDamages extends BaseGateTaskInspectionAdaptor {

    public static final String BEAN_ID = "applyInspectionDamages";

    @Override
    public void executeCtrInspection(TruckTransaction inTran, RoadInspection inInspection) throws BizViolation {
        RoadInspectionUtil.cloneCtrDamages(inTran, inInspection);
    }

    @Override
    public void executeCtrAccInspection(TruckTransaction inTran, RoadInspection inInspection) throws BizViolation {
        RoadInspectionUtil.cloneCtrAccDamages(inTran, inInspection);
    }

    @Override
    public void executeChsInspection(TruckTransaction inTran, RoadInspection inInspection) throws BizViolation {
        RoadInspectionUtil.cloneChsDamages(inTran, inInspection);
    }

    @Override
    public void executeChsAccInspection(TruckTransaction inTran, RoadInspection inInspection) throws BizViolation {
        RoadInspectionUtil.cloneChsAccDamages(inTran, inInspection);
    }

    @Override
    public String[] getDependentTasks() {
        // This task runs after the inspection wait and after the container damage task and the
        // container-accessory damage task, all named by bean id.
        return new String[] {"waitForContainerInspection", "applyContainerDamages", "applyCtrAccessoryDamages"};
    }
}
