/*
 * Compares the equipment IDs inspected recently under the truck's license with the IDs its active
 * transactions cover. It appends one severe message listing every inspected ID that no transaction
 * or bundle accounts for.
 */
package com.talbero.road.business.adaptor.inspection;

import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.RoadInspection;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckTransactionBundle;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.util.RoadInspectionUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 *  Reports a severe message if recent recorded inspections show that the
 *  truck has been inspected for cntr/chs beyond what its active transactions
 *  are representing.
 */

public class RejectUnexpectedEquipmentInspected 
	extends BaseGateTaskAdaptor 
	implements GateConfigurationParameterConstants {

    public static final String BEAN_ID = "rejectUnexpectedEquipmentInspected";

    public void execute(TransactionAndVisitHolder inTvHolder) throws BizViolation {

        TruckVisitDetails tvdtls = inTvHolder.getTv();

        // The lookup window comes from the ctrInspectionAgeMins setting, passed through
        // RoadInspectionUtil.computeAge.
        Collection<String> eqIdsInspected = RoadInspection.findInspectedEquipmentIdsByTruckLicense(tvdtls.getTvdtlsTruckLicenseNbr(), RoadInspectionUtil.computeAge((String) inTvHolder.get("ctrInspectionAgeMins")));

        Set<String> eqIdsExpected = new HashSet<String>();

        for (TruckTransaction tran : tvdtls.getActiveTransactions()) {
        	eqIdsExpected.add(tran.getEqNbr());
        	// Bundled equipment also counts as expected, so equipment carried in a transaction's
        	// bundle is not reported.
        	if (tran.getTranBundle() != null) {
        		for (TruckTransactionBundle bundle : (Set<TruckTransactionBundle>) tran.getTranBundle()) {
                	eqIdsExpected.add(bundle.getTranbundleNbr());
        		}
        	}
        }

        // Stays null until the first unexpected ID, which avoids a leading comma; for example,
        // unexpected IDs A and B yield "A,B". Duplicates in the inspected collection would be
        // listed twice.
        StringBuilder unexpectedEqIds = null;
        for (String eqIdInspected : eqIdsInspected) {
            if (!eqIdsExpected.contains(eqIdInspected)) {

            	if (unexpectedEqIds == null)
            		unexpectedEqIds = new StringBuilder(eqIdInspected);
            	else
            		unexpectedEqIds.append(',').append(eqIdInspected);
            }
        }

        // No message is appended when every inspected ID is expected, including when nothing was
        // inspected.
        if (unexpectedEqIds != null) {

            RoadBizUtil.appendMessage(
            		MessageLevel.SEVERE,
            		RoadPropertyKeys.GATE__UNEXPECTED_EQUIPMENT_INSPECTED,
            		unexpectedEqIds.toString());
        }

    }

}
