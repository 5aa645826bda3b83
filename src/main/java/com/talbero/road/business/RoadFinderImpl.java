/*
 * Looks up truck visits and transactions for gate processing. Two methods find a truck transaction
 * by number or by key and return its visit, one resolves an in-progress visit from a logged scan
 * set, and one lists transactions in TROUBLE status narrowed by optional criteria. When the number
 * or key lookups find nothing, they append a severe no-transaction message to the road message
 * collector and return null, so callers should check both. All queries are built as domain queries
 * and run through the Hibernate API.
 */
package com.talbero.road.business;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.RoadFinder;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TruckVisitStatusGroupEnum;
import com.talbero.road.business.model.ScanSet;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

public class RoadFinderImpl implements RoadFinder {

	@Override
	@Nullable
	public TruckVisitDetails findTruckVisitByTranNbr(Long inTruckTranNbr) {

		Calendar c = Calendar.getInstance();
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) - 1);

		// Results are sorted newest-created first and the first row is used, so if several
		// transactions share the number the latest wins; e.g. two transactions numbered 42,
		// created Monday and Tuesday, yield Tuesday's visit.
		DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction")
				.addDqPredicate(PredicateFactory.eq(RoadField.TRAN_NBR, inTruckTranNbr))
				.addDqOrdering(Ordering.desc(RoadField.TRAN_CREATED));

		List results = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
		if (results.isEmpty()) {
			// The searched number is the message parameter, so the severe message names the
			// missing transaction; the caller then receives null.
			RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__MESSAGE_NO_TRAN_EXIST, null,
					new Long[] { inTruckTranNbr });

			return null;
		}

		TruckTransaction tran = (TruckTransaction)results.get(0);
		return tran.getTranTruckVisit();
	}

	@Override
	@Nullable
	public TruckVisitDetails findTruckVisitByTranGkey(Long inTruckTranGkey) {
		// No ordering is applied here; if the key matched more than one row, whichever row the
		// query returns first would be used.
		DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction")
				.addDqPredicate(PredicateFactory.eq(RoadField.TRAN_GKEY, inTruckTranGkey));

		List results = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
		if (results.isEmpty()) {
			RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__MESSAGE_NO_TRAN_EXIST, null,
					new Long[] { inTruckTranGkey });

			return null;
		}

		TruckTransaction tran = (TruckTransaction)results.get(0);
		return tran.getTranTruckVisit();
	}

	/**
	 * Finds an in-progress truck visit by the scan record specified.
	 * @param inScanSetId original scans, logged for the transaction
	 * @param inOutSearchedFieldIds out param to return Field Id list.
	 * @param inRequired passed on to the truck visit search
	 * @return found truck visit, or null if the scan set does not exist or nothing was found
	 * @throws BizViolation from the truck visit search
	 */
	@Override
	@Nullable
	public TruckVisitDetails findActiveTruckVisitByScan(Long inScanSetId, List<MetafieldId> inOutSearchedFieldIds, boolean inRequired) throws BizViolation {

		TruckVisitDetails tvdtls = null;

		// An unknown scan set id skips the search entirely and returns null without adding any
		// message.
		ScanSet scan = ScanSet.findById(inScanSetId);
		if (scan != null) {
			// The company key stays null when the scan carries no trucking company id or no
			// company matches it; the search still receives the id string itself.
			Long trkcGkey = null;
			if (StringUtils.hasLength(scan.getScanTruckingCoId())) {
				TruckingCompany trkc = TruckingCompany.findTruckingCompany(scan.getScanTruckingCoId());
				if (trkc != null) {
					trkcGkey = trkc.getBzuGkey();
				}
			}

			// Scanned equipment ids become an array for the search; an empty list gives an empty
			// array, not null.
			List<String> scannedEqIds = ScanSet.getScannedEqIds(inScanSetId);

			// Only IN_PROGRESS visits qualify, and no yard location restriction is applied.
			// inOutSearchedFieldIds and inRequired are handed to the search unchanged, and any
			// BizViolation it throws passes straight to the caller.
			tvdtls = TruckVisitDetails.findTruckVisit(
					null,  // yard location  -> we don't restrict on an yard/equipment specific...
					scan.getScanGosTvKey(),
					scan.getScanTruckId(),
					scan.getScanTruckingCoId(),
					trkcGkey,
					scan.getScanTruckTagId(),
					scan.getScanTruckLicenseNbr(),
					scan.getScanBatNbr(),
					scan.getScanDriverCardId(),
					scan.getScanDriverLicenseNbr(),
					scannedEqIds.toArray(new String[scannedEqIds.size()]),
					inOutSearchedFieldIds,
					TruckVisitStatusGroupEnum.IN_PROGRESS,
					inRequired);


		}

		return tvdtls;
	}

	/**
	 * Find trouble transactions with the criteria specified.
     *
     * @return list of found transactions
	 */
	@Override
	public List<TruckTransaction> findTruckTransactionsInTrouble(String inTrkcId, String inTranNbr, String inLineId,
		                                                            Date inTranCreateFromDate, Date inTranCreateToDate) throws BizViolation {

		// The base query already limits results to TROUBLE status and sorts them newest first;
		// each non-null argument below adds one more predicate, and all of them must hold.
		DomainQuery dq = formTranInTroubleBaseQuery();

		if (inTrkcId != null) {
			dq.addDqPredicate(PredicateFactory.eq(RoadField.TRAN_TRKC_ID, inTrkcId));
		}

		if (inTranNbr != null) {
			dq.addDqPredicate(PredicateFactory.eq(RoadField.TRAN_NBR, inTranNbr));
		}

		if (inLineId != null) {
			dq.addDqPredicate(PredicateFactory.eq(RoadField.TRAN_LINE_ID, inLineId));
		}

		// With both dates the range uses BETWEEN; with only one bound the comparison is strict, so
		// a transaction created exactly at that single from or to date is left out.
		if (inTranCreateFromDate != null && inTranCreateToDate != null) {
			dq.addDqPredicate(PredicateFactory.between(RoadField.TRAN_CREATED, inTranCreateFromDate, inTranCreateToDate));
		} else if (inTranCreateFromDate != null) {
			dq.addDqPredicate(PredicateFactory.gt(RoadField.TRAN_CREATED, inTranCreateFromDate));
		} else if (inTranCreateToDate != null) {
			dq.addDqPredicate(PredicateFactory.lt(RoadField.TRAN_CREATED, inTranCreateToDate));
		}

		List<TruckTransaction> tranList = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
		// A null result becomes an empty list, so callers can iterate without a null check.
		if (tranList == null) {
			tranList = new ArrayList<TruckTransaction>();
		}

		return tranList;
    }

    private DomainQuery formTranInTroubleBaseQuery() {
		DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction")
				.addDqOrdering(Ordering.desc(RoadField.TRAN_CREATED))
				.addDqPredicate(PredicateFactory.eq(RoadField.TRAN_STATUS, TranStatusEnum.TROUBLE));

		return dq;
    }
}
