/*
 * Checks whether inspections were found for a transaction's equipment and appends an
 * inspection-not-found message when they were not, at the severity RoadBizUtil.getSeverity derives
 * from the holder. It relies on inspection gkeys already set on the transaction, as the
 * wait-for-inspection tasks set them. A container on a non-owner chassis can get two messages: one
 * for the missing chassis inspection and one for the container.
 */
package com.talbero.road.business.adaptor.inspection;

import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

/**
 *  Inspectable task adaptor that reports a message when no inspection
 *  is found for the transaction's equipment.
 */

public class RejectInspectionNotFound 
	extends BaseGateTaskAdaptor 
	implements GateConfigurationParameterConstants {

	public static final String BEAN_ID = "rejectInspectionNotFound";

    public void execute(TransactionAndVisitHolder inDao) throws BizViolation {

    	TruckTransaction tran = inDao.getTran();

        // Only transactions with a container number, or bare-chassis transactions with a chassis
        // number, are checked; any other transaction gets no message.
        if (tran.getTranCtrNbr() != null || (tran.isBareChassis() && tran.getTranChsNbr() != null)) {

            boolean inspectionFound = false;

            if (tran.isContainer()) {

            	inspectionFound = (tran.getCtrInspectionGkey() != null);
                
                // Check special case if container is on a non-owner's chassis AND chassis inspection is required
            	if (tran.getTranChsNbr() != null && !tran.getTranChsIsOwners() && inDao.isTrue("isChsInspectionReqdForCntrOnChs")) {
            		
            		// Reached only when the flag isChsInspectionReqdForCntrOnChs is true and the
            		// chassis is not the owner's; this message names the chassis rather than the
            		// container.
            		boolean chsInspectionFound = (tran.getChsInspectionGkey() != null);
            		
            		if (!chsInspectionFound) {

            			MessageLevel msgLevel = RoadBizUtil.getSeverity(inDao);
            			// A null severity suppresses the message entirely.
            			if (msgLevel != null) {
            				MessageCollector mc = TransactionParms.getBoundParms().getMessageCollector();
            				mc.appendMessage(
            						msgLevel,
            						RoadPropertyKeys.GATE__INSPECTION_NOT_FOUND,
            						null,
            						new String[] {
            							EquipClassEnum.CHASSIS.getKey(),
            							tran.getTranChsNbr()
            						});
            			}
            			
            		}
            		
            	}
            	
            } else if (tran.isBareChassis()) {
            	
            	inspectionFound = (tran.getChsInspectionGkey() != null);
                
            }

            if (!inspectionFound) {
            	MessageLevel msgLevel = RoadBizUtil.getSeverity(inDao);
                if (msgLevel != null) {
                	
                	MessageCollector mc = TransactionParms.getBoundParms().getMessageCollector();
                	// The equipment class comes from the transaction subtype, so a bare chassis is
                	// reported as a chassis. A transaction with a container number that is neither
                	// a container nor a bare chassis keeps inspectionFound false and is always
                	// reported.
                	mc.appendMessage(
                			msgLevel,
                			RoadPropertyKeys.GATE__INSPECTION_NOT_FOUND,
                			null,
                			new String[] {
                				TransactionTypeUtil.getEqClassEnum(tran.getTranSubType()).getKey(),
                				tran.getEqNbr()
                			});
    			}
            }

        }

    }

}
