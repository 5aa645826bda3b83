/*
 * Builds the named set of purge queries for road gate data. Each query pairs a domain query that
 * selects the rows to delete with a description key and the retention settings it depends on.
 * getPurgeQueries is the single entry point: it reads the archive date-basis setting once,
 * computes cutoffs through the inherited getCutoffDate, and calls one private builder per entity.
 * Live-table queries mostly filter on creation, request or end dates, and archive-table queries
 * filter on either the created date or the archive date. Several queries instead select rows whose
 * parent is gone, using correlated NOT EXISTS or IN subqueries. Some DomainQuery instances are
 * passed to more than one builder, so those builders share the same object.
 */
package com.talbero.road.business;

import com.talbero.argo.ArgoArchiveField;
import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoExtractArchiveField;
import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoFormsField;
import com.talbero.framework.business.model.AbstractPurgeManager;
import com.talbero.framework.business.model.PurgeQuery;
import com.talbero.framework.configuration.CodedConfig;
import com.talbero.framework.configuration.Config;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.OuterQueryMetafieldId;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadArchiveApptsField;
import com.talbero.road.RoadArchiveField;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class RoadPurgeManager extends AbstractPurgeManager {
	/**
	 * These public names are the keys of the map returned by getPurgeQueries, and each is used
	 * exactly once there, one per builder.
	 */
	public static final String ROAD_PURGE_DOCUMENT_MESSAGE = "RoadPurgeDocumentMessage";
	public static final String ROAD_PURGE_TRUCK_TRANSACTION = "RoadPurgeTruckTransaction";
	public static final String ROAD_PURGE_TRUCK_VISIT_DETAILS = "RoadPurgeTruckVisitDetails";
	public static final String ROAD_PURGE_APPOINTMENT_TIME_SLOT = "RoadPurgeAppointmentTimeSlot";
	public static final String ROAD_PURGE_TRUCK_VISIT_APPOINTMENT = "RoadPurgeTruckVisitAppointment";
	public static final String ROAD_PURGE_GATE_APPOINTMENT = "RoadPurgeGateAppointment";
	public static final String ROAD_PURGE_CHARGEABLE_APPOINTMENT_EVENT = "RoadPurgeChargeableAppointmentEvent";
	public static final String ROAD_PURGE_ARCHIVE_TRUCK_VISIT_DETAILS = "RoadPurgeArchiveTruckVisitDetails";
	public static final String ROAD_PURGE_ARCHIVE_TRUCK_TRANSACTION = "RoadPurgeArchiveTruckTransaction";
	public static final String ROAD_PURGE_ARCHIVE_DOCUMENT = "RoadPurgeArchiveDocument";
	public static final String ROAD_PURGE_SCAN_SET = "RoadPurgeScanSet";
	public static final String ROAD_PURGE_BUNDLE = "RoadPurgeBundle";
	public static final String ROAD_PURGE_ROAD_INSPECTION = "RoadPurgeRoadInspection";
	public static final String ROAD_PURGE_ARCHIVE_INSPECTION_BUNDLE = "RoadPurgeArchiveInspectionBundle";
	public static final String ROAD_PURGE_ARCHIVE_INSPECTION_PLACARD = "RoadPurgeArchiveInspectionPlacard";
	public static final String ROAD_PURGE_ARCHIVE_ROAD_INSPECTION = "RoadPurgeArchiveRoadInspection";
	public static final String ROAD_PURGE_DYNA_FORM = "RoadPurgeDynaForm";
	public static final String ROAD_PURGE_TRUCK_VISIT_STATS = "RoadPurgeTruckVisitStats";
	public static final String ROAD_PURGE_ARCHIVE_CHARGEABLE_APPOINTMENT_EVENT = "RoadPurgeArchiveChargeableAppointmentEvent";
	public static final String ROAD_PURGE_ARCHIVE_GATE_APPOINTMENT = "RoadPurgeArchiveGateAppointment";
	public static final String ROAD_PURGE_ARCHIVE_TRUCK_VISIT_APPOINTMENT = "RoadPurgeArchiveTruckVisitAppointment";
	/**
	 * Only chargeable appointment events whose status is one of these two values are selected by
	 * the chargeable-event purge.
	 */
	private static final String INVOICED = "INVOICED";
	private static final String CANCELLED = "CANCELLED";

	/**
	 * Stores the queries in a LinkedHashMap, so iteration follows insertion order and dependent
	 * rows come before the rows they point to: DocumentMessage before TruckTransaction, Bundle
	 * before RoadInspection, and archived placards and bundles before ArchiveRoadInspection. A
	 * caller that deletes in map order therefore removes children while their parents still exist
	 * for the IN subqueries to match. inNowInMilliSeconds is the reference time passed to every
	 * cutoff computation.
	 */
	@Override
	public Map<String, PurgeQuery> getPurgeQueries(UserContext inUc, long inNowInMilliSeconds) {
		// True only when the archive date basis is set to PURGE_CREATED_DATE; any other value
		// makes the archive builders that take this flag compare against their archive date
		// instead.
		boolean createdDate = false;
		CodedConfig ac = ArgoConfig.ARCHIVE_PURGE_BASED_ON_DATE;
		if (ac.isSetTo("PURGE_CREATED_DATE", inUc)) {
			createdDate = true;
		}
		Map<String, PurgeQuery> purgeQueries = new LinkedHashMap<>();
		purgeQueries.put(ROAD_PURGE_DOCUMENT_MESSAGE, createRoadPurgeQueryDocumentMessage(inUc, inNowInMilliSeconds));
		purgeQueries.put(ROAD_PURGE_TRUCK_VISIT_DETAILS, createRoadPurgeQueryTruckVisitDetails(inUc, inNowInMilliSeconds));
		purgeQueries.put(ROAD_PURGE_TRUCK_TRANSACTION, createRoadPurgeQueryTruckTransaction(inUc, inNowInMilliSeconds));
		// One cutoff from PURGE_GATE_APPOINTMENTS is computed here and handed to the time slot,
		// truck visit appointment and gate appointment builders, so all three compare against the
		// same instant.
		Date cutoff = getCutoffDate(inUc, inNowInMilliSeconds, ArgoConfig.PURGE_GATE_APPOINTMENTS);
		purgeQueries.put(ROAD_PURGE_APPOINTMENT_TIME_SLOT, createRoadPurgeQueryAppointmentTimeSlot(cutoff));
		purgeQueries.put(ROAD_PURGE_TRUCK_VISIT_APPOINTMENT, createRoadPurgeQueryTruckVisitAppointment(cutoff));
		purgeQueries.put(ROAD_PURGE_GATE_APPOINTMENT, createRoadPurgeQueryGateAppointment(cutoff));
		purgeQueries.put(ROAD_PURGE_CHARGEABLE_APPOINTMENT_EVENT, createRoadPurgeQueryChargeableAppointmentEvent(inUc, inNowInMilliSeconds));
		purgeQueries.put(ROAD_PURGE_ARCHIVE_TRUCK_VISIT_DETAILS, createRoadPurgeQueryArchiveTruckVisitDetails(inUc, inNowInMilliSeconds, createdDate));
		purgeQueries.put(ROAD_PURGE_ARCHIVE_TRUCK_TRANSACTION, createRoadPurgeQueryArchiveTruckTransaction(inUc, inNowInMilliSeconds, createdDate));
		// ArchiveDocument takes no cutoff; it selects documents whose archived transaction and
		// archived visit are both absent, and it is placed after the two archive queries whose
		// rows it checks.
		purgeQueries.put(ROAD_PURGE_ARCHIVE_DOCUMENT, createRoadPurgeQueryArchiveDocument());
		purgeQueries.put(ROAD_PURGE_SCAN_SET, createRoadPurgeQueryScanSet(inUc, inNowInMilliSeconds));

		//Single RoadInspection query shared by the bundle and inspection purges.
		cutoff = getCutoffDate(inUc, inNowInMilliSeconds, ArgoConfig.PURGE_ROAD_INSPECTION_DAYS_TO_RETAIN);
		// The query projects only INSP_GKEY, so it can serve both as the key list for the Bundle
		// IN subquery and as the inspection purge itself; any change to it affects both entries.
		final DomainQuery inspDq = QueryUtils.createDomainQuery("RoadInspection")
				.addDqField(RoadField.INSP_GKEY)
				.addDqPredicate(PredicateFactory.lt(RoadField.INSP_CREATED, cutoff));

		purgeQueries.put(ROAD_PURGE_BUNDLE, createRoadPurgeQueryBundle(inspDq));
		purgeQueries.put(ROAD_PURGE_ROAD_INSPECTION, createRoadPurgeQueryRoadInspection(inspDq));

		// The cutoff variable is reused for archived inspections, and the predicate built from it
		// must be attached to arInspDq before the three builders below receive that instance.
		cutoff = getCutoffDate(inUc, inNowInMilliSeconds, ArgoConfig.PURGE_ARCHIVED_ROAD_INSPECTION_DAYS_TO_RETAIN);
		final DomainQuery arInspDq = QueryUtils.createDomainQuery("ArchiveRoadInspection")
				.addDqField(RoadArchiveField.AR_INSP_GKEY);
		// The compared column follows the same created-versus-archived choice as the other archive
		// queries that take createdDate.
		if (createdDate) {
			arInspDq.addDqPredicate(PredicateFactory.lt(RoadArchiveField.AR_INSP_CREATED, cutoff));
		} else {
			arInspDq.addDqPredicate(PredicateFactory.lt(RoadArchiveField.AR_INSP_ARCHIVE_DATE, cutoff));
		}
		
		// All three builders receive the same arInspDq instance: placards and bundles are matched
		// to the archived inspections it selects, and those inspections come after them in the
		// map.
		purgeQueries.put(ROAD_PURGE_ARCHIVE_INSPECTION_BUNDLE, createRoadPurgeQueryArchiveInspectionBundle(arInspDq));
		purgeQueries.put(ROAD_PURGE_ARCHIVE_INSPECTION_PLACARD, createRoadPurgeQueryArchiveInspectionPlacard(arInspDq));
		purgeQueries.put(ROAD_PURGE_ARCHIVE_ROAD_INSPECTION, createRoadPurgeQueryArchiveRoadInspection(arInspDq));
		purgeQueries.put(ROAD_PURGE_DYNA_FORM, createRoadPurgeQueryDynaForm());
		purgeQueries.put(ROAD_PURGE_TRUCK_VISIT_STATS, createRoadPurgeQueryTruckVisitStats(inUc, inNowInMilliSeconds));
		// Unlike the other archive builders, this one reads the date-basis setting itself rather
		// than taking createdDate.
		purgeQueries.put(ROAD_PURGE_ARCHIVE_CHARGEABLE_APPOINTMENT_EVENT, createPurgeQueryArchiveCae(inUc, inNowInMilliSeconds));
		purgeQueries.put(ROAD_PURGE_ARCHIVE_GATE_APPOINTMENT, createRoadPurgeQueryArchiveGateAppointment(inUc, inNowInMilliSeconds, createdDate));
		purgeQueries.put(ROAD_PURGE_ARCHIVE_TRUCK_VISIT_APPOINTMENT, createRoadPurgeQueryArchiveTruckVisitAppointment(inUc, inNowInMilliSeconds, createdDate));
		return purgeQueries;
	}

	/**
	 * Selects stats rows created before the cutoff whose truck visit no longer matches any
	 * VisitDetails gkey. The subquery is correlated to the outer row through
	 * OuterQueryMetafieldId, so a stats row whose visit still exists is kept however old it is.
	 */
	private PurgeQuery createRoadPurgeQueryTruckVisitStats(final UserContext inUc, final long inNowInMilliSeconds) {
		final DomainQuery truckVisitSubQuery = QueryUtils.createDomainQuery("VisitDetails")
				.addDqPredicate(PredicateFactory.eqProperty(ArgoField.CVD_GKEY, OuterQueryMetafieldId.valueOf(RoadField.TVSTAT_TRUCK_VISIT)));
		Date cutoff = getCutoffDate(inUc, inNowInMilliSeconds, ArgoConfig.PURGE_ROAD_TRUCK_VISIT_STATS_DAYS_TO_RETAIN);
		final DomainQuery dq = QueryUtils.createDomainQuery("TruckVisitStats")
				.addDqPredicate(PredicateFactory.lt(RoadField.TVSTAT_CREATED, cutoff))
				.addDqPredicate(
					PredicateFactoryBase.not(
						PredicateFactoryBase.subQueryExists(truckVisitSubQuery)
					)
				);
		// The settings list names the configuration this query's cutoff is read from and travels
		// with the query and its description key.
		List<Config> settings = Stream.of(
				ArgoConfig.PURGE_ROAD_TRUCK_VISIT_STATS_DAYS_TO_RETAIN
		).collect(Collectors.toList());
		return new PurgeQuery(dq, RoadPropertyKeys.PURGE_DESCRIPTION_TRUCK_VISIT_STATS, settings);
	}

	/**
	 * Selects forms whose gkey does not appear in the BASETYPE_FORM column of any
	 * GateStageBaseType, so only forms that no gate stage base type refers to are matched. There
	 * is no date filter, which is why the settings list is empty.
	 */
	private PurgeQuery createRoadPurgeQueryDynaForm() {
		final DomainQuery roadGateStageBaseTypeDq = QueryUtils.createDomainQuery("GateStageBaseType")
				.addDqField(RoadField.BASETYPE_FORM);
		final DomainQuery dynaFormDq = QueryUtils.createDomainQuery("DynaForm")
				.addDqField(ArgoFormsField.DFORM_GKEY)
				.addDqPredicate(
						PredicateFactoryBase.subQueryNotIn(
								roadGateStageBaseTypeDq,
								ArgoFormsField.DFORM_GKEY
						)
				);
		return new PurgeQuery(dynaFormDq, RoadPropertyKeys.PURGE_DESCRIPTION_DYNA_FORM, Collections.<Config>emptyList());
	}

	/**
	 * Purges the archived inspections themselves using the shared query unchanged; its
	 * AR_INSP_GKEY projection is also what the placard and bundle subqueries match against.
	 */
	private PurgeQuery createRoadPurgeQueryArchiveRoadInspection (DomainQuery inArInspDq ) {
		List<Config> settings = Stream.of(
				ArgoConfig.PURGE_ARCHIVED_ROAD_INSPECTION_DAYS_TO_RETAIN
		).collect(Collectors.toList());

		return new PurgeQuery(inArInspDq,
				RoadPropertyKeys.PURGE_DESCRIPTION_ARCHIVE_ROAD_INSPECTION,
				settings);
	}

	/**
	 * Selects placards whose AR_INSPPLACARD_INSPECTION value is among the archived inspection
	 * gkeys of inArInspDq, so a placard is selected exactly when its archived inspection is.
	 */
	private PurgeQuery createRoadPurgeQueryArchiveInspectionPlacard(DomainQuery inArInspDq) {
		final DomainQuery dq = QueryUtils.createDomainQuery("ArchiveInspectionPlacard")
				.addDqPredicate(
						PredicateFactoryBase.subQueryIn(
								inArInspDq,
								RoadArchiveField.AR_INSPPLACARD_INSPECTION
						)
				);

		List<Config> settings = Stream.of(
				ArgoConfig.PURGE_ARCHIVED_ROAD_INSPECTION_DAYS_TO_RETAIN
		).collect(Collectors.toList());

		return new PurgeQuery(dq,
				RoadPropertyKeys.PURGE_DESCRIPTION_ARCHIVE_INSPECTION_PLACARD,
				settings);
	}

	/**
	 * Selects archived bundles whose AR_BNDL_ROAD_INSPECTION is in the archived inspection key
	 * list, following the same rule as the placard query.
	 */
	private PurgeQuery createRoadPurgeQueryArchiveInspectionBundle(DomainQuery inArInspDq) {
		final DomainQuery dq = QueryUtils.createDomainQuery("ArchiveInspectionBundle")
				.addDqPredicate(
						PredicateFactoryBase.subQueryIn(
								inArInspDq,
								RoadArchiveField.AR_BNDL_ROAD_INSPECTION
						)
				);

		List<Config> settings = Stream.of(
				ArgoConfig.PURGE_ARCHIVED_ROAD_INSPECTION_DAYS_TO_RETAIN
		).collect(Collectors.toList());
		return new PurgeQuery(dq,
				RoadPropertyKeys.PURGE_DESCRIPTION_ARCHIVE_INSPECTION_BUNDLE,
				settings);
	}

	/**
	 * Returns the shared inspection query as is, so inspections created before the road inspection
	 * cutoff are purged.
	 */
	private PurgeQuery createRoadPurgeQueryRoadInspection(final DomainQuery inInspDq) {
		List<Config> settings = Stream.of(
				ArgoConfig.PURGE_ROAD_INSPECTION_DAYS_TO_RETAIN
		).collect(Collectors.toList());
		return new PurgeQuery(inInspDq, RoadPropertyKeys.PURGE_DESCRIPTION_ROAD_INSPECTION, settings);
	}

	/**
	 * Selects bundles whose BNDL_ROAD_INSPECTION is in the gkey list of inInspDq, so which bundles
	 * match is decided by the inspection query's cutoff.
	 */
	private PurgeQuery createRoadPurgeQueryBundle(final DomainQuery inInspDq) {
		final DomainQuery dq = QueryUtils.createDomainQuery("Bundle")
				.addDqPredicate(
						PredicateFactoryBase.subQueryIn(
								inInspDq,
								RoadField.BNDL_ROAD_INSPECTION
						)
				);
		List<Config> settings = Stream.of(
				ArgoConfig.PURGE_ARCHIVED_ROAD_INSPECTION_DAYS_TO_RETAIN
		).collect(Collectors.toList());
		return new PurgeQuery(dq, RoadPropertyKeys.PURGE_DESCRIPTION_BUNDLE, settings);
	}

	/**
	 * Selects scan sets created before the cutoff that no Lane references through LANE_SCAN_SET; a
	 * scan set still assigned to a lane is kept however old it is.
	 */
	private PurgeQuery createRoadPurgeQueryScanSet(final UserContext inUc, final long inNowInMilliSeconds) {
		Date cutoff = getCutoffDate(inUc, inNowInMilliSeconds, ArgoConfig.PURGE_SCAN_SETS_DAYS_TO_RETAIN);
		final DomainQuery subQuery =  QueryUtils.createDomainQuery("Lane")
				.addDqPredicate(PredicateFactory.eqProperty(ArgoField.LANE_SCAN_SET, OuterQueryMetafieldId.valueOf(ArgoField.SCAN_GKEY)));
		final DomainQuery dq = QueryUtils.createDomainQuery("ScanSet")
				.addDqPredicate(PredicateFactory.lt(RoadField.SCAN_CREATED, cutoff))
				.addDqPredicate(
					PredicateFactoryBase.not(
						PredicateFactoryBase.subQueryExists(subQuery)
					)
				);
		List<Config> settings = Stream.of(
				ArgoConfig.PURGE_SCAN_SETS_DAYS_TO_RETAIN
		).collect(Collectors.toList());
		return new PurgeQuery(dq, RoadPropertyKeys.PURGE_DESCRIPTION_SCAN_SET, settings);
	}

	/**
	 * Uses two correlated NOT EXISTS subqueries: one compares the document's archived transaction
	 * original gkey with ArchiveTruckTransaction, and the other compares its truck visit original
	 * gkey with ArchiveVisitDetails. A document is selected only when neither match is found, so
	 * it is kept while either archived parent remains.
	 */
	private PurgeQuery createRoadPurgeQueryArchiveDocument() {
		final DomainQuery subQuery = QueryUtils
				.createDomainQuery("ArchiveTruckTransaction")
				.addDqPredicate(PredicateFactory.eqProperty(RoadArchiveField.AR_TRAN_ORIGINAL_GKEY,
						OuterQueryMetafieldId.valueOf(RoadArchiveField.AR_DOC_AR_TRANSACTION_ORIGINAL_GKEY)))
				;
		final DomainQuery subQuery2 = QueryUtils
				.createDomainQuery("ArchiveVisitDetails")

				.addDqPredicate(PredicateFactory.eqProperty(ArgoArchiveField.AR_CVD_ORIGINAL_GKEY,
						OuterQueryMetafieldId.valueOf(RoadArchiveField.AR_DOC_TRUCK_VISIT_ORIGINAL_GKEY)));
		final DomainQuery dq = QueryUtils.createDomainQuery("ArchiveDocument")
				.addDqPredicate(
						PredicateFactoryBase.not(
								PredicateFactoryBase.subQueryExists(subQuery)
						)
				).addDqPredicate(
						PredicateFactoryBase.not(
								PredicateFactoryBase.subQueryExists(subQuery2)
						)
				);

		List<Config> settings = Stream.of(
				ArgoConfig.PURGE_ARCHIVED_TRUCK_TRANSACTION_DAYS_TO_RETAIN
		).collect(Collectors.toList());
		return new PurgeQuery(dq, RoadPropertyKeys.PURGE_DESCRIPTION_ARCHIVE_DOCUMENT, settings);
	}

	/**
	 * inCreatedDate picks the compared column: AR_TRAN_CREATED when true, AR_TRAN_ARCHIVE_DATE
	 * otherwise. For example, a transaction created long before the cutoff but archived after it
	 * is purged under the created-date basis and kept under the archive-date basis.
	 */
	private PurgeQuery createRoadPurgeQueryArchiveTruckTransaction(final UserContext inUc, final long inNowInMilliSeconds, final boolean inCreatedDate) {
		Date cutoff = getCutoffDate(inUc, inNowInMilliSeconds, ArgoConfig.PURGE_ARCHIVED_TRUCK_TRANSACTION_DAYS_TO_RETAIN);
		final DomainQuery dq = QueryUtils.createDomainQuery("ArchiveTruckTransaction");
		CodedConfig ac = ArgoConfig.ARCHIVE_PURGE_BASED_ON_DATE;
		if (inCreatedDate) {
			dq.addDqPredicate(PredicateFactory.lt(RoadArchiveField.AR_TRAN_CREATED, cutoff));
		} else {
			dq.addDqPredicate(PredicateFactory.lt(RoadArchiveField.AR_TRAN_ARCHIVE_DATE, cutoff));
		}
		List<Config> settings = Stream.of(
				ArgoConfig.PURGE_ARCHIVED_TRUCK_TRANSACTION_DAYS_TO_RETAIN
		).collect(Collectors.toList());
		return new PurgeQuery(dq, RoadPropertyKeys.PURGE_DESCRIPTION_ARCHIVE_TRUCK_TRANSACTION, settings);
	}

	/**
	 * Makes the same created-versus-archive date choice as the archived transaction query, using
	 * the archived truck visit retention setting.
	 */
	private PurgeQuery createRoadPurgeQueryArchiveTruckVisitDetails(final UserContext inUc, final long inNowInMilliSeconds, final boolean inCreatedDate) {
		Date cutoff = getCutoffDate(inUc, inNowInMilliSeconds, ArgoConfig.PURGE_ARCHIVED_TRUCK_VISITS_DAYS_TO_RETAIN);
		final DomainQuery dq = QueryUtils.createDomainQuery("ArchiveTruckVisitDetails");
		if (inCreatedDate) {
			dq.addDqPredicate(PredicateFactory.lt(RoadArchiveField.AR_TVDTLS_CREATED, cutoff));
		} else {
			dq.addDqPredicate(PredicateFactory.lt(RoadArchiveField.AR_TVDTLS_ARCHIVE_DATE, cutoff));
		}
		List<Config> settings = Stream.of(
				ArgoConfig.PURGE_ARCHIVED_TRUCK_VISITS_DAYS_TO_RETAIN
		).collect(Collectors.toList());
		return new PurgeQuery(dq, RoadPropertyKeys.PURGE_DESCRIPTION_ARCHIVE_VISIT_DETAILS, settings);
	}

	/**
	 * Makes the same created-versus-archive date choice, using the archived gate appointment
	 * retention setting.
	 */
	private PurgeQuery createRoadPurgeQueryArchiveGateAppointment(final UserContext inUc, final long inNowInMilliSeconds, final boolean inCreatedDate) {
		Date cutoff = getCutoffDate(inUc, inNowInMilliSeconds, ArgoConfig.PURGE_ARCHIVED_GATE_APPOINTMENTS_DAYS_TO_RETAIN);
		final DomainQuery dq = QueryUtils.createDomainQuery("ArchiveGateAppointment");
		if (inCreatedDate) {
			dq.addDqPredicate(PredicateFactory.lt(RoadArchiveApptsField.AR_GAPPT_CREATED, cutoff));
		} else {
			dq.addDqPredicate(PredicateFactory.lt(RoadArchiveApptsField.AR_GAPPT_ARCHIVE_DATE, cutoff));
		}
		List<Config> settings = Stream.of(
				ArgoConfig.PURGE_ARCHIVED_GATE_APPOINTMENTS_DAYS_TO_RETAIN
		).collect(Collectors.toList());
		return new PurgeQuery(dq, RoadPropertyKeys.PURGE_DESCRIPTION_ARCHIVE_GATE_APPOINTMENT, settings);
	}

	/**
	 * Uses the same retention setting and reference time as the archived gate appointment query,
	 * so both archived appointment kinds are aged against the same setting in a run.
	 */
	private PurgeQuery createRoadPurgeQueryArchiveTruckVisitAppointment(final UserContext inUc, final long inNowInMilliSeconds, final boolean inCreatedDate) {
		Date cutoff = getCutoffDate(inUc, inNowInMilliSeconds, ArgoConfig.PURGE_ARCHIVED_GATE_APPOINTMENTS_DAYS_TO_RETAIN);
		final DomainQuery dq = QueryUtils.createDomainQuery("ArchiveTruckVisitAppointment");
		if (inCreatedDate) {
			dq.addDqPredicate(PredicateFactory.lt(RoadArchiveApptsField.AR_TVAPPT_CREATED, cutoff));
		} else {
			dq.addDqPredicate(PredicateFactory.lt(RoadArchiveApptsField.AR_TVAPPT_ARCHIVE_DATE, cutoff));
		}
		List<Config> settings = Stream.of(
				ArgoConfig.PURGE_ARCHIVED_GATE_APPOINTMENTS_DAYS_TO_RETAIN
		).collect(Collectors.toList());
		return new PurgeQuery(dq, RoadPropertyKeys.PURGE_DESCRIPTION_ARCHIVE_GATE_APPOINTMENT, settings);
	}

	/**
	 * Selects events whose status is INVOICED or CANCELLED and whose BEXA_CHANGED time is before
	 * the cutoff. Age is measured from the last change, and events in any other status are kept
	 * however old they are.
	 */
	private PurgeQuery createRoadPurgeQueryChargeableAppointmentEvent(final UserContext inUc, final long inNowInMilliSeconds) {
		Date cutoff = getCutoffDate(inUc, inNowInMilliSeconds, ArgoConfig.PURGE_CHG_APPT_EVENT_DAYS_TO_RETAIN);
		final DomainQuery dq = QueryUtils.createDomainQuery("ChargeableAppointmentEvent")
				.addDqPredicate(PredicateFactory.in(ArgoExtractField.BEXA_STATUS, INVOICED, CANCELLED))
				.addDqPredicate(PredicateFactory.lt(ArgoExtractField.BEXA_CHANGED, cutoff));
		List<Config> settings = Stream.of(
				ArgoConfig.PURGE_CHG_APPT_EVENT_DAYS_TO_RETAIN
		).collect(Collectors.toList());
		return new PurgeQuery(dq, RoadPropertyKeys.PURGE_DESCRIPTION_CHARGEABLE_APPOINTMENT_EVENT, settings);
	}

	/**
	 * Uses the cutoff computed once in getPurgeQueries; gate appointments are aged by their
	 * requested date rather than by creation.
	 */
	private PurgeQuery createRoadPurgeQueryGateAppointment(final Date inCutoff) {
		final DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment")
				.addDqPredicate(PredicateFactory.lt(RoadApptsField.GAPPT_REQUESTED_DATE, inCutoff));
		List<Config> settings = Stream.of(
				ArgoConfig.PURGE_GATE_APPOINTMENTS
		).collect(Collectors.toList());
		return new PurgeQuery(dq, RoadPropertyKeys.PURGE_DESCRIPTION_GATE_APPOINTMENT, settings);
	}

	/**
	 * Uses the shared gate appointment cutoff and compares the truck visit appointment's requested
	 * date against it.
	 */
	private PurgeQuery createRoadPurgeQueryTruckVisitAppointment(final Date inCutoff) {
		final DomainQuery dq = QueryUtils.createDomainQuery("TruckVisitAppointment")
				.addDqPredicate(PredicateFactory.lt(RoadApptsField.TVAPPT_REQUESTED_DATE, inCutoff));
		List<Config> settings = Stream.of(
				ArgoConfig.PURGE_GATE_APPOINTMENTS
		).collect(Collectors.toList());
		return new PurgeQuery(dq, RoadPropertyKeys.PURGE_DESCRIPTION_TRUCK_VISIT_APPOINTMENT, settings);
	}

	/**
	 * Time slots are aged by their end date, so a slot is selected only once it ended before the
	 * shared cutoff.
	 */
	private PurgeQuery createRoadPurgeQueryAppointmentTimeSlot(final Date inCutoff) {
		final DomainQuery dq = QueryUtils.createDomainQuery("AppointmentTimeSlot")
				.addDqPredicate(PredicateFactory.lt(RoadApptsField.ATSLOT_END_DATE, inCutoff));
		List<Config> settings = Stream.of(
				ArgoConfig.PURGE_GATE_APPOINTMENTS
		).collect(Collectors.toList());
		return new PurgeQuery(dq, RoadPropertyKeys.PURGE_DESCRIPTION_APPOINTMENT_TIME_SLOT, settings);
	}

	/**
	 * The comparison is strictly less than, so a visit created exactly at the cutoff instant is
	 * not selected and waits for a later run.
	 */
	private PurgeQuery createRoadPurgeQueryTruckVisitDetails(final UserContext inUc, final long inNowInMilliSeconds) {
		Date cutoff = getCutoffDate(inUc, inNowInMilliSeconds, ArgoConfig.PURGE_TRUCK_VISITS_DAYS_TO_RETAIN);
		final DomainQuery dq = QueryUtils.createDomainQuery("TruckVisitDetails")
				.addDqPredicate(PredicateFactory.lt(RoadField.TVDTLS_CREATED, cutoff));
		List<Config> settings = Stream.of(
				ArgoConfig.PURGE_TRUCK_VISITS_DAYS_TO_RETAIN
		).collect(Collectors.toList());

		return new PurgeQuery(dq, RoadPropertyKeys.PURGE_DESCRIPTION_TRUCK_VISIT_DETAILS, settings);
	}

	/**
	 * Uses the same setting and created-date comparison as the document message query, so the
	 * transactions selected here are the ones whose messages that query selects.
	 */
	private PurgeQuery createRoadPurgeQueryTruckTransaction(final UserContext inUc, final long inNowInMilliSeconds) {
		Date cutoff = getCutoffDate(inUc, inNowInMilliSeconds, ArgoConfig.PURGE_TRUCK_TRANSACTION_DAYS_TO_RETAIN);
		final DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction")
				.addDqPredicate(PredicateFactory.lt(RoadField.TRAN_CREATED, cutoff));
		List<Config> settings = Stream.of(
				ArgoConfig.PURGE_TRUCK_TRANSACTION_DAYS_TO_RETAIN
		).collect(Collectors.toList());
		return new PurgeQuery(dq, RoadPropertyKeys.PURGE_DESCRIPTION_TRUCK_TRANSACTION, settings);
	}

	/**
	 * Computes the truck transaction cutoff and selects messages whose DOCMSG_TRANSACTION is among
	 * the gkeys of transactions created before it. The inner query projects only TRAN_GKEY, so the
	 * IN comparison works on a single column.
	 */
	private PurgeQuery createRoadPurgeQueryDocumentMessage(final UserContext inUc, final long inNowInMilliSeconds) {
		Date cutoff = getCutoffDate(inUc, inNowInMilliSeconds, ArgoConfig.PURGE_TRUCK_TRANSACTION_DAYS_TO_RETAIN);
		final DomainQuery tranDq = QueryUtils.createDomainQuery("TruckTransaction")
				.addDqField(RoadField.TRAN_GKEY)
				.addDqPredicate(PredicateFactory.lt(RoadField.TRAN_CREATED, cutoff));
		final DomainQuery dq = QueryUtils.createDomainQuery("DocumentMessage")
				.addDqPredicate(PredicateFactoryBase.subQueryIn(tranDq, RoadField.DOCMSG_TRANSACTION));

		List<Config> settings = Stream.of(
				ArgoConfig.PURGE_TRUCK_TRANSACTION_DAYS_TO_RETAIN
		).collect(Collectors.toList());
		return new PurgeQuery(dq, RoadPropertyKeys.PURGE_DESCRIPTION_DOCUMENT_MESSAGE, settings);
	}

	/**
	 * Reads ARCHIVE_PURGE_BASED_ON_DATE directly: PURGE_CREATED_DATE compares AR_BEXA_CREATED, and
	 * PURGE_ARCHIVED_DATE compares AR_BEXA_ARCHIVE_DATE, against the archived chargeable-event
	 * cutoff.
	 */
	private PurgeQuery createPurgeQueryArchiveCae(final UserContext inUc, final long inNowInMilliSeconds) {
		Date cutoff = getCutoffDate(inUc, inNowInMilliSeconds, ArgoConfig.PURGE_ARCHIVED_CHG_APPT_EVENT_DAYS_TO_RETAIN);
		final DomainQuery dq = QueryUtils.createDomainQuery("ArchiveChargeableAppointmentEvent");

		CodedConfig ac = ArgoConfig.ARCHIVE_PURGE_BASED_ON_DATE;
		if (ac.isSetTo("PURGE_CREATED_DATE", inUc)) {
			dq.addDqPredicate(PredicateFactory.lt(ArgoExtractArchiveField.AR_BEXA_CREATED, cutoff));
		} else if (ac.isSetTo("PURGE_ARCHIVED_DATE", inUc)) {
			dq.addDqPredicate(PredicateFactory.lt(ArgoExtractArchiveField.AR_BEXA_ARCHIVE_DATE, cutoff));
		}

		List<Config> settings = Stream.of(
				ArgoConfig.PURGE_ARCHIVED_CHG_APPT_EVENT_DAYS_TO_RETAIN
		).collect(Collectors.toList());

		return new PurgeQuery(dq, RoadPropertyKeys.PURGE_DESCRIPTION_ARCHIVE_CAE, settings);
	}

}
