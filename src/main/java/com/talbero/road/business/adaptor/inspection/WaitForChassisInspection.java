package com.talbero.road.business.adaptor.inspection;

import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.RoadInspection;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadInspectionUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

/**
 *  This adapter locates applicable road inspection information for the chassis
 *  in the current transaction, if any.
 */

public class WaitForChassisInspection 
	extends BaseGateTaskAdaptor 
	implements GateConfigurationParameterConstants {

    public static final String BEAN_ID = "waitForChassisInspection";

    public WaitForChassisInspection() {
    }

    public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {

        TruckTransaction tran = inOutDao.getTran();
        
        // The inspection record is looked up by the chassis ID, limited by the configured age.

        if (tran.getTranChsNbr() != null) {
        	
        	// An owner's chassis is never looked up. The holder's chassis inspection and the
        	// transaction's chassis gkey are left untouched.
        	if (!tran.getTranChsIsOwners()) {
                // The configured age arrives as a string and is converted by computeAge before it
                // limits the lookup.
                Long ageMins = RoadInspectionUtil.computeAge((String) inOutDao.get("chsInspectionAgeMins"));
                RoadInspection inspection = RoadInspectionUtil.readInspection(tran.getTranChsNbr(), ageMins);

                // Both are set on every lookup. A miss nulls the gkey, and the null gkey is what
                // RejectInspectionNotFound tests.
                inOutDao.setChsInspection(inspection);
                inOutDao.getTran().setChsInspectionGkey(inspection != null ? inspection.getInspGkey() : null);
        	}

        }

    }
}
