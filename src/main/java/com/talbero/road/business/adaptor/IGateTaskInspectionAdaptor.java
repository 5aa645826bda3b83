/*
 * Adds four inspection hooks, Ctr, Chs, CtrAcc and ChsAcc, to the gate task contract. An
 * implementer must still provide execute and the other IGateTaskAdaptor methods, and each hook may
 * throw BizViolation.
 */
package com.talbero.road.business.adaptor;

import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.model.RoadInspection;
import com.talbero.road.business.model.TruckTransaction;

/**
 * A gate task that applies the container and chassis inspections recorded for a truck transaction.
 * Each hook is called with the transaction and a non-null inspection.
 */
public interface IGateTaskInspectionAdaptor extends IGateTaskAdaptor {

    void executeCtrInspection(TruckTransaction inTran, RoadInspection inInspection) throws BizViolation;

    void executeChsInspection(TruckTransaction inTran, RoadInspection inInspection) throws BizViolation;

    void executeCtrAccInspection(TruckTransaction inTran, RoadInspection inInspection) throws BizViolation;

    void executeChsAccInspection(TruckTransaction inTran, RoadInspection inInspection) throws BizViolation;
}
