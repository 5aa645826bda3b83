/*
 * Overwrites the transaction's four seal numbers with those on the container inspection, nulls
 * included, so a seal missing from the inspection clears that seal on the transaction.
 */
package com.talbero.road.business.adaptor.inspection;

import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.model.RoadInspection;
import com.talbero.road.business.model.TruckTransaction;

/**
 *  This adapter applies seal information recorded in a road inspection to
 *  the current gate transaction.
 */

public class ApplyInspectionSeals extends BaseGateTaskInspectionAdaptor {

	public static final String BEAN_ID = "applyInspectionSeals";

	public ApplyInspectionSeals() {
		super();
	}

	public void executeCtrInspection(TruckTransaction inTran, RoadInspection inInspection) throws BizViolation {

		inTran.setTranSealNbr1(inInspection.getInspSealNbr1());
		inTran.setTranSealNbr2(inInspection.getInspSealNbr2());
		inTran.setTranSealNbr3(inInspection.getInspSealNbr3());
		inTran.setTranSealNbr4(inInspection.getInspSealNbr4());

	}

	/**
	 * Bean IDs of prerequisite tasks; waitForContainerInspection is the task that places the
	 * container inspection on the holder.
	 */
	public String[] getDependentTasks() {
		String[] deps = { "waitForContainerInspection", "applyContainerSeals" };
		return deps;
	}

}
