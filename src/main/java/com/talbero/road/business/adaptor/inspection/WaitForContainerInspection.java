package com.talbero.road.business.adaptor.inspection;

import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.RoadInspection;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadInspectionUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

/**
 *  This adapter locates applicable road inspection information for the container
 *  in the current transaction, if any.
 */

public class WaitForContainerInspection 
	extends BaseGateTaskAdaptor 
	implements GateConfigurationParameterConstants {

    public static final String BEAN_ID = "waitForContainerInspection";

    public WaitForContainerInspection() {
    }

    public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {

        TruckTransaction tran = inOutDao.getTran();
        
        // The inspection record is looked up by the container ID, limited by the configured age.

        if (tran.getTranCtrNbr() != null) {
        	
            // The same ctrInspectionAgeMins setting also limits the truck-license lookup in
            // RejectUnexpectedEquipmentInspected.
            Long ageMins = RoadInspectionUtil.computeAge((String) inOutDao.get("ctrInspectionAgeMins"));
            RoadInspection inspection = RoadInspectionUtil.readInspection(tran.getTranCtrNbr(), ageMins);

            // The holder's inspection feeds the apply tasks, and the gkey feeds
            // RejectInspectionNotFound. A miss sets both to null.
            inOutDao.setCtrInspection(inspection);
            inOutDao.getTran().setCtrInspectionGkey(inspection != null ? inspection.getInspGkey() : null);

        }

    }
}
