/*
 * Copies equipment type, truck position and door direction from each scanned container onto the
 * truck transaction whose container number equals the scanned id. Each field is set only when the
 * scan supplied a non-null value, so a partial scan does not blank data already on the
 * transaction. Scanned containers with no id, or with no matching transaction in this truck visit,
 * are skipped.
 */
package com.talbero.road.business.adaptor.scan;

import com.talbero.framework.util.BizViolation;
import com.talbero.road.RoadField;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.ScanContainer;
import com.talbero.road.business.model.ScanSet;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.Set;

/**
 * This CodeExtension will apply scanned container details.
 */
public class ApplyScannedContainerDetails extends BaseGateTaskAdaptor {
	public static final String BEAN_ID = "applyScannedContainerDetails";

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(TransactionAndVisitHolder inWfCtx) throws BizViolation {
        Set<ScanContainer> scannedCtrs = ScanSet.getScannedCtrs(inWfCtx.getScanSetKey());

        for  (ScanContainer scanCtr : scannedCtrs) {
            String scanCtrId = scanCtr.getScanctrId();
            if (scanCtrId != null ) {                
                // The lookup is on TRAN_CTR_NBR among this visit's transactions only, so a scanned
                // container with no transaction in the visit changes nothing.
                TruckTransaction tran = inWfCtx.getTv().findMatchingTransaction(RoadField.TRAN_CTR_NBR, scanCtrId);
                if (tran != null ) {
                    if (scanCtr.getScanctrTypeId() != null ) {
                        tran.setTranCtrTypeId(scanCtr.getScanctrTypeId());
                    }
                    if (scanCtr.getScanctrTruckPosition() != null ) {
                        tran.setTranCtrTruckPosition(scanCtr.getScanctrTruckPosition());
                    }
                    if (scanCtr.getScanctrDoorDirection() != null ) {
                        tran.setTranCtrDoorDirection(scanCtr.getScanctrDoorDirection());
                    }
                }

            }
        }
    }
}
