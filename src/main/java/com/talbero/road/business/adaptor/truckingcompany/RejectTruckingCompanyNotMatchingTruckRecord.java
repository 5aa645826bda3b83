/*
 * Compares the trucking company resolved for the transaction with the trucking company stored on
 * the truck visit's truck record, and appends a SEVERE message when they differ. The resolved
 * company comes from TruckingCoAndId, built from the holder. The validateForNullTruckingCompany
 * task parameter also makes an existing truck record with no company an error.
 */
package com.talbero.road.business.adaptor.truckingcompany;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.TruckingCoAdaptor;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Fails with error if the truck record's trucker (if any) is different from the
 * specified trucking company in the {@link TruckingCoAdaptor general base class}.
 *
 */
public class RejectTruckingCompanyNotMatchingTruckRecord extends TruckingCoAdaptor {
    public static final String BEAN_ID = "rejectTruckingCompanyNotMatchingTruckRecord";

    public void execute(TransactionAndVisitHolder inDao) {
        TruckingCoAndId trkcAndId = new TruckingCoAndId(inDao);

        // When true, a truck record that exists but has no trucking company is reported as a
        // mismatch.
        boolean validateForNullTruckingCompany = inDao.isTrue("validateForNullTruckingCompany");

        checkTruckingCo(trkcAndId.getTruckingCompany(),
                inDao.getTv().getTvdtlsTruck(), validateForNullTruckingCompany);
    }

    /**
     * Outcomes: no given company gives no message; a different truck company gives the mismatch
     * message naming both ids; a truck with no company and the flag on gives the record message
     * naming the given id; no truck, or equal companies, give nothing.
     */
    protected void checkTruckingCo(TruckingCompany inTrkc, final Truck inTruck, boolean inValidateForNullTruckingCompany) {
        TruckingCompany truckTrkc = (inTruck != null) ? inTruck.getTruckTrkCo() : null;

        if (inTrkc != null) {
            // Matching relies on TruckingCompany.equals.
            if (truckTrkc != null  && !inTrkc.equals(truckTrkc)) {
                // Truck record exists, trucker does not match
                RoadBizUtil.getMessageCollector().appendMessage(
                        MessageLevel.SEVERE, RoadPropertyKeys.GATE__TRUCKING_COMPANY_MISMATCH, null,
                        new String[]{inTrkc.getBzuId(), truckTrkc.getBzuId()});
            } else if (truckTrkc == null && inTruck != null && inValidateForNullTruckingCompany ){
                RoadBizUtil.getMessageCollector().appendMessage(
                        MessageLevel.SEVERE, RoadPropertyKeys.GATE__TRUCK_RECORD_TRUCKING_COMPANY_MISMATCH, null,
                        new String[]{inTrkc.getBzuId()});
            }
        }
    }
}
