/*
 * Copies the five out-of-gauge dimensions from a container inspection onto the transaction, then
 * sets the transaction's OOG flag from the dimensions just applied.
 */
package com.talbero.road.business.adaptor.inspection;

import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.model.RoadInspection;
import com.talbero.road.business.model.TruckTransaction;

public class ApplyInspectionOOG extends BaseGateTaskInspectionAdaptor {

    public static final String BEAN_ID = "applyInspectionOOG";


    @Override
    public void executeCtrInspection(TruckTransaction inTran, RoadInspection inInspection) throws BizViolation {
        // All five dimensions are overwritten, nulls included, unlike the null-guarded copies in
        // the other inspection tasks.
        inTran.setTranOogFront(inInspection.getInspOogFront());
        inTran.setTranOogBack(inInspection.getInspOogBack());
        inTran.setTranOogLeft(inInspection.getInspOogLeft());
        inTran.setTranOogRight(inInspection.getInspOogRight());
        inTran.setTranOogTop(inInspection.getInspOogTop());

        // Set the OOG flag from the applied dimensions
        inTran.setTranIsOog(inTran.isTranReallyOog());
    }

    @Override
    public String[] getDependentTasks() {
        // Runs after the inspection wait and after the OOG-details task, both named by bean id.
        return new String[] {"waitForContainerInspection", "applyOogDetails"};
    }
}
