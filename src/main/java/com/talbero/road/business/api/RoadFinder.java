/*
 * Declares lookups with no behaviour of its own: two ways to reach a truck visit from one of its
 * transactions, a scan-based search for an in-progress visit, and a filtered search for
 * transactions in trouble.
 */
package com.talbero.road.business.api;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;

import java.util.Date;
import java.util.List;

/**
 * Finder for truck visits and truck transactions, looked up as the "roadFinder" bean.
 */
public interface RoadFinder {

    /**
     * Keyed by the transaction number; the next method takes the transaction gkey, a different
     * Long, so the two must not be swapped. Neither declares BizViolation, unlike the two searches
     * below.
     */
    TruckVisitDetails findTruckVisitByTranNbr(Long inTruckTranNbr);

    TruckVisitDetails findTruckVisitByTranGkey(Long inTruckTranGkey);

    /**
     * Finds an in-progress truck visit by the scan record specified.
     * @param inScanSetId original scans, logged for the transaction
     * @param inOutSearchedFieldIds out param to return Field Id list.
     * @param inRequired passed on to the truck visit search
     * @return found truck visit, or null if the scan set does not exist or nothing was found
     * @throws BizViolation from the truck visit search
     */
    TruckVisitDetails findActiveTruckVisitByScan(Long inScanSetId, List<MetafieldId> inOutSearchedFieldIds, boolean inRequired) throws BizViolation;

    /**
     * Find trouble transactions with the criteria specified.
     *
     * @return list of found transactions
     */
    List<TruckTransaction> findTruckTransactionsInTrouble(String inTrkcId, String inTranNbr, String inLineId, Date inTranCreateFromDate, Date inTranCreateToDate) throws BizViolation;
}
