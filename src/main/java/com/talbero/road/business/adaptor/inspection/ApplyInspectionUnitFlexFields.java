/*
 * Copies the fifteen unit flex strings from an inspection onto the transaction. The container
 * inspection is used when the transaction carries a container, and the chassis inspection when it
 * is a bare chassis. Both paths share one private copier, and the base class's execute calls each
 * hook only when its inspection exists.
 */
package com.talbero.road.business.adaptor.inspection;

import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.model.RoadInspection;
import com.talbero.road.business.model.TruckTransaction;

/**
 *  This adapter applies flex fields recorded in a road inspection to
 *  the unit flex fields of the current gate transaction.
 */

public class ApplyInspectionUnitFlexFields extends BaseGateTaskInspectionAdaptor {

	public static final String BEAN_ID = "applyInspectionUnitFlexFields";
		
	public ApplyInspectionUnitFlexFields(){
		super();
	}

	public void executeCtrInspection(TruckTransaction inTran, RoadInspection inInspection) throws BizViolation {
		if(inTran.isContainer()){
			setTranUnitFlexFields(inTran, inInspection);
		}
	}
	
	public void executeChsInspection(TruckTransaction inTran, RoadInspection inInspection) throws BizViolation {
		// Only bare-chassis transactions take the chassis inspection's values; because the base
		// execute runs this hook after executeCtrInspection, a transaction passing both type
		// checks would end up with the chassis values.
		if(inTran.isBareChassis()){
			setTranUnitFlexFields(inTran, inInspection);
		}
	}
	
	/**
	 * Each field is copied as is, nulls included, so all fifteen values on the transaction are
	 * replaced.
	 */
	private void setTranUnitFlexFields(final TruckTransaction inTran, final RoadInspection inInspection) {
		inTran.setTranUnitFlexString01(inInspection.getInspUnitFlexString01());
		inTran.setTranUnitFlexString02(inInspection.getInspUnitFlexString02());
		inTran.setTranUnitFlexString03(inInspection.getInspUnitFlexString03());
		inTran.setTranUnitFlexString04(inInspection.getInspUnitFlexString04());
		inTran.setTranUnitFlexString05(inInspection.getInspUnitFlexString05());
		inTran.setTranUnitFlexString06(inInspection.getInspUnitFlexString06());
		inTran.setTranUnitFlexString07(inInspection.getInspUnitFlexString07());
		inTran.setTranUnitFlexString08(inInspection.getInspUnitFlexString08());
		inTran.setTranUnitFlexString09(inInspection.getInspUnitFlexString09());
		inTran.setTranUnitFlexString10(inInspection.getInspUnitFlexString10());
		inTran.setTranUnitFlexString11(inInspection.getInspUnitFlexString11());
		inTran.setTranUnitFlexString12(inInspection.getInspUnitFlexString12());
		inTran.setTranUnitFlexString13(inInspection.getInspUnitFlexString13());
		inTran.setTranUnitFlexString14(inInspection.getInspUnitFlexString14());
		inTran.setTranUnitFlexString15(inInspection.getInspUnitFlexString15());
	}
	
}
