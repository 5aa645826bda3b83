/*
 * Reports a severe message when the scanned truck license number or truck id differs from the
 * value on the truck visit details. A scanned value that is null or empty is skipped, so a missing
 * reading never counts as a mismatch.
 */
package com.talbero.road.business.adaptor.scan;

import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.ScanSet;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import org.springframework.util.StringUtils;

public class RejectScannedTruckDetailsMismatch extends BaseGateTaskAdaptor {

	public static final String BEAN_ID = "rejectScannedTruckDetailsMismatch";

	@Override
	public void execute(TransactionAndVisitHolder inTvTran) throws BizViolation {
		TruckVisitDetails tvdtls = inTvTran.getTv();
		// check the truck license number and truck id against the scan
		Long scanSetKey = inTvTran.getScanSetKey();
		if (scanSetKey != null) {
			// When no scan set is found for the key, nothing is checked and no message is added.
			ScanSet scan = ScanSet.findById(scanSetKey);
			if (scan != null) {
				checkScan(tvdtls.getTvdtlsTruckLicenseNbr(), scan.getScanTruckLicenseNbr());
				checkScan(tvdtls.getTvdtlsTruckId(), scan.getScanTruckId());
			}
		}
	}

	private static void checkScan(String inExpectedId, String inScannedId) {
		// The comparison is exact and case-sensitive; a non-empty scan against a null expected
		// value is reported, because equals with null returns false.
		if (StringUtils.hasLength(inScannedId)) {
			if (!inScannedId.equals(inExpectedId)) {
				RoadBizUtil.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__TRUCK_SCAN_MISMATCH, inExpectedId, inScannedId);
			}
		}
	}

}
