/*
 * Skeleton for gate tasks that apply inspection results. execute takes the transaction and any
 * container and chassis inspections from the holder and passes them to four hooks. The hooks do
 * nothing here, so subclasses override only the ones they need. Container hooks run before chassis
 * hooks, and each pair runs only when its inspection is non-null.
 */
package com.talbero.road.business.adaptor.inspection;

import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskInspectionAdaptor;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.model.RoadInspection;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public abstract class BaseGateTaskInspectionAdaptor 
	extends BaseGateTaskAdaptor 
	implements IGateTaskInspectionAdaptor {
	
	public void executeCtrInspection(TruckTransaction inTran, RoadInspection inInspection) throws BizViolation {
		
	}

	public void executeChsInspection(TruckTransaction inTran, RoadInspection inInspection) throws BizViolation {
		
    }

	public void executeCtrAccInspection(TruckTransaction inTran, RoadInspection inInspection) throws BizViolation {
		
	}

	public void executeChsAccInspection(TruckTransaction inTran, RoadInspection inInspection) throws BizViolation {
		
    }
	
	/**
	 * Final, so every subclass keeps the trouble-clerk skip and the null checks; for each
	 * inspection the equipment hook runs before its Acc hook.
	 */
	public final void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {

		// Inspections are not applied for trouble clerk transactions
		if (GateClientTypeEnum.CLERK.equals(inOutDao.getGateClientType()) && inOutDao.isTroubleClerk())
			return;

		if (inOutDao.getCtrInspection() != null) {
			executeCtrInspection(inOutDao.getTran(), inOutDao.getCtrInspection());
			executeCtrAccInspection(inOutDao.getTran(), inOutDao.getCtrInspection());
		}

		if (inOutDao.getChsInspection() != null) {
			executeChsInspection(inOutDao.getTran(),  inOutDao.getChsInspection());
			executeChsAccInspection(inOutDao.getTran(), inOutDao.getChsInspection());
		}
		
	}
	
}
