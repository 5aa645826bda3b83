package com.talbero.road.business.model;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IEvent;
import com.talbero.argo.business.api.IEventType;
import com.talbero.argo.business.api.ITruckVisitDetails;
import com.talbero.argo.business.api.Serviceable;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.CarrierDirectionEnum;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Lane;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.util.ArgoGroovyUtils;
import com.talbero.argo.util.CustomGroovyInvoker;
import com.talbero.external.road.ETruckVisitActionInterceptor;
import com.talbero.external.util.ArgoExtensionUtils;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.PredicateVerbEnum;
import com.talbero.framework.metafields.IMetafieldDictionary;
import com.talbero.framework.metafields.Metafield;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.AuditEvent;
import com.talbero.framework.persistence.Auditable;
import com.talbero.framework.persistence.HiberCache;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IArchiveable;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.framework.query.common.api.ISavedQuery;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.DateUtil;
import com.talbero.framework.util.MetafieldUserMessage;
import com.talbero.framework.util.MetafieldUserMessageImp;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.internationalization.ITranslationContext;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.framework.util.internationalization.TranslationUtils;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.interchange.MaintainAreaStats;
import com.talbero.road.business.adaptor.interchange.RecordLaneMission;
import com.talbero.road.business.api.LaneManager;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.business.atoms.PriorityStatusEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TransactionClassEnum;
import com.talbero.road.business.atoms.TruckActionEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.atoms.TruckVisitStatusGroupEnum;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.extension.RoadExtensionTypes;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.road.portal.configuration.CachedGateStageBaseConfiguration;
import com.talbero.road.portal.configuration.CachedGateTask;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.hibernate.metadata.ClassMetadata;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

/**
 * Represents the enroute decomposition of a carrier visit. This includes transactions and position. This is a guardian and will exist only for truck visits.
 *
 * @see com.talbero.argo.business.model.CarrierVisit
 * @see TruckTransaction
 */

public class TruckVisitDetails extends TruckVisitDetailsHbr implements Serviceable, ITruckVisitDetails, IArchiveable, Auditable {

	/*******************************************************************************
	 * Constants
	 */

	// - Statuses of visits still in progress (neither cancelled, closed nor complete)
	public static final TruckVisitStatusEnum[] ACTIVE_STATUSES;
	// - Inactive statuses (cancelled/closed/complete)
	public static final TruckVisitStatusEnum[] INACTIVE_STATUSES;
	// - Status array including active and complete.
	public static final TruckVisitStatusEnum[] ACTIVE_COMPLETE_STATUSES;

	public static final int ALL_VISITS = 0;
	public static final int ACTIVE_VISITS = 1;
	public static final int ACTIVE_AND_COMPLETE_VISITS  = 2;

	private static final List<TruckVisitStatusEnum> ActiveStatusList = new ArrayList<TruckVisitStatusEnum>();
	private static final List<TruckVisitStatusEnum> ActiveCompleteStatusList = new ArrayList<TruckVisitStatusEnum>();
	private static final List<TruckVisitStatusEnum> InactiveStatusList = new ArrayList<TruckVisitStatusEnum>();
	static {
		// Every status other than CANCEL, CLOSED and COMPLETE is active, so a status added to the
		// enum is active by default. COMPLETE is both inactive and part of the active-and-complete
		// group. isActive and isActiveOrComplete read these lists.
		for (TruckVisitStatusEnum status : (List<TruckVisitStatusEnum>) TruckVisitStatusEnum.getEnumList()) {
			if (TruckVisitStatusEnum.CANCEL.equals(status) || TruckVisitStatusEnum.CLOSED.equals(status)) {
				InactiveStatusList.add(status);
			} else if (TruckVisitStatusEnum.COMPLETE.equals(status)) {
				InactiveStatusList.add(status);
				ActiveCompleteStatusList.add(status);
			} else {
				ActiveStatusList.add(status);
				ActiveCompleteStatusList.add(status);
			}
		}
		ACTIVE_STATUSES = ActiveStatusList.toArray(new TruckVisitStatusEnum[ActiveStatusList.size()]);
		INACTIVE_STATUSES = InactiveStatusList.toArray(new TruckVisitStatusEnum[InactiveStatusList.size()]);
		ACTIVE_COMPLETE_STATUSES = ActiveCompleteStatusList.toArray(new TruckVisitStatusEnum[ActiveCompleteStatusList.size()]);
	}

	public static final String WAIT_STATUS_NOTIFIED = "NOTIFIED";

	public static final String WAIT_STATUS_RESUMED = "RESUMED";

	private static final Long ZERO = 0L;
	@SuppressWarnings("unused")
	private static final String NULL = "--";

	private static final Logger LOGGER  = Logger.getLogger(TruckVisitDetails.class);
	String _executeMethod             = "execute";
	String _maintainAreaStatsInterceptor = "MaintainAreaStatsInterceptor";


	/**
	 * Instantiates a new truck visit details.
	 * DO NOT USE this constructor unless you are a Hibernate.
	 * Instead use the create() method to instantiate a truck visit.
	 */
	public TruckVisitDetails() {
		super();
		// These defaults are replaced by stored values when Hibernate loads a row.
		setTvdtlsPriority(PriorityStatusEnum.NORMAL);
		setTvdtlsTruckTrans(new HashSet<TruckTransaction>());
		setTvdtlsHasVisitTrouble(Boolean.FALSE);
	}

	/**
	 * Returns a Truck Visit by its database key.
	 * @param inTvGkey the database PK of the truck visit.
	 * @return the TruckVisitDetails with the specified database PK.
	 */
	@Nullable
	public static TruckVisitDetails findTruckVisitByGkey(Long inTvGkey) {
		// A null key gives null without a lookup.
		return (inTvGkey != null) ? (TruckVisitDetails)Roastery.getHibernateApi().get(TruckVisitDetails.class, inTvGkey) : null;
	}

	public static List<TruckVisitDetails> findTruckVisitsByGkey(Serializable[] inTvGkeys) {
		// No status, facility or expiry filter is applied.
		DomainQuery dq = QueryUtils.createDomainQuery("TruckVisitDetails")
				.addDqPredicate(PredicateFactory.in(ArgoField.CVD_GKEY, inTvGkeys));

		return (List<TruckVisitDetails>)Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
	}

	/**
	 * Finds the list of all active truck visits for a given Driver License Number.
	 * If there is only one returned, the caller will have to check if
	 * it needs to be filtered from other criteria (e.g. truck id, etc).
	 * @return list of active TruckVisitDetails.
	 */
	public static List findTVActiveByDriver(String inDriverLicenseNbr) {
		return findTruckVisitsByField(RoadField.TVDTLS_DRIVER_LICENSE_NBR, inDriverLicenseNbr, ACTIVE_VISITS);
	}

	/**
	 * Returns the list of active truck visits given a truck license number. If there is only one returned, the caller will have to check if
	 * it needs to be filtered from other criteria (e.g. truck id, etc).
	 * @param inTruckLicenseNbr a potentially null Truck License Number.
	 * @return the List of active TruckVisitDetails, an empty list if none
	 */
	public static List findTVActiveByTruckLicenseNbr(String inTruckLicenseNbr) {
		return findTruckVisitsByField(RoadField.TVDTLS_TRUCK_LICENSE_NBR, inTruckLicenseNbr, ACTIVE_VISITS);
	}

	/**
	 * Returns the truck visits with the given truck id string, most recently created first.
	 * The caller will have to check if it needs to be filtered on some other criteria (e.g. truck license number, etc).
	 * @param inTruckId a potentially null Truck Id.
	 * @param inFilter
	 * @return the List of TruckVisitDetails, an empty list if none
	 */
	public static List<TruckVisitDetails> findTruckVisitByTruckId(String inTruckId, int inFilter) {
		return findTruckVisitsByField(RoadField.TVDTLS_TRUCK_ID, inTruckId, inFilter);
	}

	/**
	 * Finds the list of all active truck visits for a given Bat Number.
	 * If there is only one returned, the caller will have to check if
	 * it needs to be filtered from other criteria (e.g. truck id, etc).
	 * @return list of active TruckVisitDetails.
	 */
	public static List<TruckVisitDetails> findTVActiveByBat(String inBatNbr) {
		return findTruckVisitsByField(RoadField.TVDTLS_BAT_NBR, inBatNbr, ACTIVE_VISITS);
	}

	/**
	 * Finds the list of all active truck visits for a given Driver Card Id.
	 * If there is only one returned, the caller will have to check if
	 * it needs to be filtered from other criteria (e.g. truck id, etc).
	 * @return list of active TruckVisitDetails.
	 */
	public static List<TruckVisitDetails> findTVActiveByDriverCardId(String inDriverCardId) {
		return findTruckVisitsByField(RoadField.TVDTLS_DRIVER_CARD_ID, inDriverCardId, ACTIVE_VISITS);
	}

	/**
	 * Returns the list of active truck visits given an AEI tag Id. If there is only one returned, the caller will have to check if it needs to be filtered
	 * from other criteria (e.g. truck id, etc).
	 * @param inTagId a potentially null AEI tag Id.
	 * @return the List of TruckVisitDetails, an empty list if none
	 */
	public static List findTVActiveByTagId(String inTagId) {
		return findTruckVisitsByField(RoadField.TVDTLS_TRUCK_AEI_TAG_ID, inTagId, ACTIVE_VISITS);
	}

	/**
	 * Returns the list of active truck visits by gosTvKey.
	 * @param inGosTvKey
	 * @return the List of TruckVisitDetails, an empty list if none.
	 */
	public static List findTVActiveByGosTvKey(Long inGosTvKey) {
		return findTruckVisitsByField(RoadField.TVDTLS_GOS_TV_KEY, inGosTvKey, ACTIVE_VISITS);
	}

	/**
	 * Returns the active truck visit by its gkey.
	 * @param inTvdtlsGkey
	 * @return the TruckVisitDetails, null if none.
	 */
	public static TruckVisitDetails findTVActiveByGkey(Long inTvdtlsGkey) {
		// Null also when the visit belongs to another facility or has expired.
		List visits = findTruckVisitsByField(ArgoField.CVD_GKEY, inTvdtlsGkey, ACTIVE_VISITS);
		return (visits.isEmpty() ? null : (TruckVisitDetails)visits.get(0));
	}

	/**
	 * Returns the list of truck visits given an NextStageId.
	 * @param inNextStageId a potentially null NextStageId
	 * @return the List of TruckVisitDetails, an empty list if none
	 */
	public static List<TruckVisitDetails> findTVActiveByNextStageId(String inNextStageId) {
		return findTruckVisitsByField(RoadField.TVDTLS_NEXT_STAGE_ID, inNextStageId, ACTIVE_VISITS);
	}

	/**
	 * Returns the list of truck visits given an Gate
	 * @param inGate
	 * @return the List of TruckVisitDetails. An empty list if none.
	 */
	public static List<TruckVisitDetails> findTVActiveByGate(Gate inGate) {
		// inGate must not be null.
		return findTruckVisitsByField(RoadField.TVDTLS_GATE, inGate.getGateGkey(), ACTIVE_VISITS);
	}

	/**
	 * Returns the list of truck visits next to be handled at the given stage.
	 * @param inStageId a potentially null NextStageId
	 * @return the List of active TruckVisitDetails, an empty list if none.
	 */
	public static List<TruckVisitDetails> findTVActiveAtStage(String inStageId) {
		return findTruckVisitsByField(RoadField.TVDTLS_NEXT_STAGE_ID, inStageId, ACTIVE_VISITS);
	}

	/**
	 * Returns the list of truck visits next to be handled at the given stage at
	 * the given Gate.
	 * 
	 * @param inGate          a potentially null Gate.
	 * @param inStageId is the next stage
	 * 
	 * @return the List of active TruckVisitDetails, an empty list if none.
	 */
	public static List<TruckVisitDetails> findTVActiveAtStageAtGate(Gate inGate, String inStageId) {
		return findTruckVisitsByFields(new MetafieldId[] { RoadField.TVDTLS_GATE, RoadField.TVDTLS_NEXT_STAGE_ID }, new Object[] { inGate.getGateGkey(), inStageId }, ACTIVE_VISITS);
	}

	/**
	 * Returns the list of all active truck visits
	 */
	public static List<TruckVisitDetails> findTVActive() {
		return findTruckVisitsByFields(new MetafieldId[] {}, new Object[] {}, ACTIVE_VISITS);
	}

	/**
	 * Finds the list of all active truck visits for the eq ids provided. Eq ids could be container Numbers or chassis numbers.
	 * 
	 * @return list of active TruckVisitDetails.
	 */
	public static List<TruckVisitDetails> findTvActiveByEqIds(List<String> inEqIds) {
		List<TruckVisitDetails> matchingTvs = new ArrayList<TruckVisitDetails>();

		// All active visits are loaded and matched in memory against the equipment number of each
		// active transaction. A visit is added once, at its first match.
		List<TruckVisitDetails> activeTvs = findTruckVisitsByFields(new MetafieldId[] {}, new Object[] {}, ACTIVE_VISITS);
		for (TruckVisitDetails tvdtls : activeTvs) {
			Set<TruckTransaction> activeTrans = tvdtls.getActiveTransactions();
			boolean eqMatched = false;
			for (Iterator<TruckTransaction> tranItr = activeTrans.iterator(); tranItr.hasNext() && !eqMatched;) {
				TruckTransaction tran = tranItr.next();
				if (inEqIds.contains(tran.getEqNbr())) {
					eqMatched = true;
				}
			}
			if (eqMatched) {
				matchingTvs.add(tvdtls);
			}
		}

		return matchingTvs;
	}

	/**
	 * Returns the truck visit details that has an active transaction with a container matching one of the given. If no active truck visit is found a null is
	 * returned.
	 * @return the TruckVisitDetails, null if none
	 */
	@Nullable
	public static TruckVisitDetails findTruckVisitByCtr(String[] inEqIds) {
		TruckVisitDetails tvdtls = null;
		TranStatusEnum[] active = {TranStatusEnum.OK, TranStatusEnum.TROUBLE, TranStatusEnum.RETURNING, TranStatusEnum.INCOMPLETE};

		// - Query for active transactions that contain any of the cntr numbers passed in. Return only the TV guardian.

		DomainQuery tranDq = QueryUtils.createDomainQuery("TruckTransaction").addDqField(RoadField.TRAN_TRUCK_VISIT).addDqPredicate(PredicateFactory.in(RoadField.TRAN_CTR_NBR, inEqIds)).addDqPredicate(PredicateFactory.in(RoadField.TRAN_STATUS, active));
		// OK, TROUBLE, RETURNING and INCOMPLETE count as active transaction statuses here. Only
		// the visit of the first row is used, and the query sets no ordering, so when several
		// visits match, which one is picked is not fixed.
		QueryResult result = HibernateApi.getInstance().findValuesByDomainQuery(tranDq);
		if (result.getTotalResultCount() == 0) {
			return tvdtls;
		}

		Serializable tranTruckVisitGkey = (Serializable)result.getValue(0, RoadField.TRAN_TRUCK_VISIT);
		tvdtls = (TruckVisitDetails)HibernateApi.getInstance().load(TruckVisitDetails.class, tranTruckVisitGkey);
		// If that visit is no longer active, null is returned.
		return (tvdtls != null && tvdtls.isActive() ) ? tvdtls : null;
	}

	/**
	 * Returns the most recent truck visit for the given truck id and trucking company. The caller will have to check if it needs to be filtered on some
	 * other criteria (e.g. truck license).
	 *
	 * @deprecated use findMostRecentTruckVisitByTruckIdAndOptionalTruckingCompany with {@link TruckVisitStatusGroupEnum}
	 * @return the TruckVisitDetails, null if none
	 */
	@Deprecated
	public static TruckVisitDetails findTruckVisitByTruckIdAndTruckingCompany(String inTruckId, Long inTrkcGkey, int inStates) {
		if (inTrkcGkey != null) {
			return findMostRecentTruckVisitByFields
					(new MetafieldId[] { RoadField.TVDTLS_TRUCK_ID, RoadField.TVDTLS_TRK_COMPANY },
							new Object[] { inTruckId, inTrkcGkey },
							getStatusGroup(inStates)
					);
		} else {
			return findMostRecentTruckVisitByFields
					(new MetafieldId[] { RoadField.TVDTLS_TRUCK_ID },
							new Object[] { inTruckId },
							getStatusGroup(inStates)
					);
		}
	}

	/**
	 * Retuns the most recent truck visit for the given truck id and optionally the trucking company.
	 * The caller will have to check if it needs to be filtered on some other criteria
	 * (e.g. truck license).
	 *
	 * @return the TruckVisitDetails, null if none
	 */
	public static TruckVisitDetails findMostRecentTruckVisitByTruckIdAndOptionalTruckingCompany(String inTruckId, Long inTrkcGkey, TruckVisitStatusGroupEnum inStatusGroup) {
		if (inTrkcGkey != null) {
			return findMostRecentTruckVisitByFields
					(new MetafieldId[] { RoadField.TVDTLS_TRUCK_ID, RoadField.TVDTLS_TRK_COMPANY },
							new Object[] { inTruckId, inTrkcGkey },
							inStatusGroup
					);
		} else {
			return findMostRecentTruckVisitByFields
					(new MetafieldId[]{RoadField.TVDTLS_TRUCK_ID},
							new Object[]{inTruckId},
							inStatusGroup
					);
		}
	}

	/**
	 * Returns the truck visit(s) based on the inFieldId parameter. The caller will have to check if it needs to be filtered on some other criteria
	 *
	 * @deprecated use findTruckVisitsByField with {@link TruckVisitStatusGroupEnum}
	 * @return the List of TruckVisitDetails, an empty list if none
	 */
	@Deprecated
	public static List<TruckVisitDetails> findTruckVisitsByField(MetafieldId inFieldId, Object inValue, int inStates) {
		return findTruckVisitsByFields
				(new MetafieldId[]{inFieldId},
						new Object[]{inValue},
						getStatusGroup(inStates)
				);
	}

	/**
	 * Returns the truck visit(s) based on the inFieldIds parameter.
	 * The caller will have to check if it needs to be filtered on some other criteria.
	 *
	 * @deprecated use findTruckVisitsByFields with {@link TruckVisitStatusGroupEnum}
	 * @return the List of TruckVisitDetails, an empty list if none
	 */
	@Deprecated
	public static List<TruckVisitDetails> findTruckVisitsByFields(MetafieldId[] inFieldIds, Object[] inValues, int inStates) {
		return findTruckVisitsByFields(inFieldIds, inValues, getStatusGroup(inStates));
	}

	/**
	 * Finds and returns a list of all truck visits that fit the given field and status group value.
	 *
	 * @return the List of TruckVisitDetails, an empty list if none
	 */
	public static List<TruckVisitDetails> findTruckVisitsByField(MetafieldId inFieldId, Object inValue, TruckVisitStatusGroupEnum inStatusGroup) {
		return findTruckVisitsByFields(new MetafieldId[]{inFieldId}, new Object[]{inValue}, inStatusGroup);
	}

	/**
	 * Finds the most recent truck visit that fits the given field and status group value.
	 *
	 * @return the TruckVisitDetails, null if none
	 */
	public static TruckVisitDetails findMostRecentTruckVisitByField(MetafieldId inFieldId, Object inValue, TruckVisitStatusGroupEnum inStatusGroup) {
		return findMostRecentTruckVisitByFields(new MetafieldId[]{inFieldId}, new Object[]{inValue}, inStatusGroup);
	}

	/**
	 * Finds all truck visits that fit the given fields and status group  value.
	 * The inStatusGroup parameter should use one of the following values:
	 * <p/>
	 * <ul>
	 * <li>{@link TruckVisitStatusGroupEnum#ALL} all, complete and active</li>
	 * <li>{@link TruckVisitStatusGroupEnum#ACTIVE_COMPLETE} active and complete</li>
	 * <li>{@link TruckVisitStatusGroupEnum#IN_PROGRESS} active only</li>
	 * </ul>
	 *
	 * @return the List of TruckVisitDetails, an empty list if none
	 */
	public static List<TruckVisitDetails> findTruckVisitsByFields(MetafieldId[] inFieldIds, Object[] inValues, TruckVisitStatusGroupEnum inStatusGroup) {
		return findTruckVisitsByFields(inFieldIds, inValues, inStatusGroup, false);
	}

	/**
	 * Finds the most recent truck visit that fits the given fields and status group  value.
	 * The inStatusGroup parameter should use one of the following values:
	 * <p/>
	 * <ul>
	 * <li>{@link TruckVisitStatusGroupEnum#ALL} all, complete and active</li>
	 * <li>{@link TruckVisitStatusGroupEnum#ACTIVE_COMPLETE} active and complete</li>
	 * <li>{@link TruckVisitStatusGroupEnum#IN_PROGRESS} active only</li>
	 * </ul>
	 *
	 * @return the TruckVisitDetails, null if none
	 */
	public static TruckVisitDetails findMostRecentTruckVisitByFields(MetafieldId[] inFieldIds, Object[] inValues, TruckVisitStatusGroupEnum inStatusGroup) {
		List<TruckVisitDetails> tvisits = findTruckVisitsByFields(inFieldIds, inValues, inStatusGroup, true);
		return (!tvisits.isEmpty()) ? tvisits.get(0) : null;
	}

	/**
	 * inFieldIds and inValues are parallel, so inValues needs at least as many entries. Rows come
	 * newest first by creation time and are limited to the thread's facility when one is bound.
	 * The ALL group adds no status predicate.
	 */
	private static List<TruckVisitDetails> findTruckVisitsByFields(MetafieldId[] inFieldIds, Object[] inValues, TruckVisitStatusGroupEnum inStatusGroup, boolean inMostRecentOnly) {

		List<TruckVisitDetails> tvisits = new ArrayList<TruckVisitDetails>();

		DomainQuery dq = QueryUtils
				.createDomainQuery("TruckVisitDetails")
				.addDqOrdering(Ordering.desc(RoadField.TVDTLS_CREATED));

		if (inFieldIds != null) {
			for (int i = 0; i < inFieldIds.length; i++) {
				dq.addDqPredicate(PredicateFactory.eq(inFieldIds[i], inValues[i]));
			}
		}

		if (TruckVisitStatusGroupEnum.IN_PROGRESS.equals(inStatusGroup)) {
			addInProgressPredicate(dq);
		} else if (TruckVisitStatusGroupEnum.ACTIVE_COMPLETE.equals(inStatusGroup)) {
			addActiveAndCompletePredicate(dq);
		}

		addCurrentFacilityPredicate(dq);

		// The expiry filter below runs after this limit of one. If the newest match has expired,
		// the result is null even when an older match has not.
		if (inMostRecentOnly) {
			dq.setDqMaxResults(1);
			dq.setRequireTotalCount(false);
		}

		for (TruckVisitDetails tvdtls : (List<TruckVisitDetails>)Roastery.getHibernateApi().findEntitiesByDomainQuery(dq)) {
			// - Return only truck visits that have not expired
			if (!tvdtls.hasExpired()) {
				tvisits.add(tvdtls);
			}
		}

		return tvisits;
	}



	/**
	 * Returns the query unchanged; no predicate is added.
	 *
	 * @return the DomainQuery that was passed in.
	 */
	public static DomainQuery addActiveStatusPredicate(DomainQuery inQuery) {
		return inQuery;
	}

	/**
	 * Adds a predicate to filter for truck visits that are in an active state.
	 *
	 * @return the DomainQuery that was passed in but with an additional predicate portion.
	 */
	public static DomainQuery addInProgressPredicate(DomainQuery inQuery) {
		inQuery.addDqPredicate(PredicateFactory.in(RoadField.TVDTLS_STATUS, ACTIVE_STATUSES));
		return inQuery;
	}

	/**
	 * Adds a predicate to filter for ACTIVE and COMPLETE truck visits.
	 *
	 * @return the DomainQuery that was passed in but with an additional predicate portion.
	 */
	public static DomainQuery addActiveAndCompletePredicate(DomainQuery inQuery) {
		inQuery.addDqPredicate(PredicateFactory.in(RoadField.TVDTLS_STATUS, ACTIVE_COMPLETE_STATUSES));
		return inQuery;
	}

	/**
	 * Adds a predicate to filter to the current facility, if one is bound to the thread.
	 *
	 * @return the DomainQuery that was passed in but with an additional predicate portion.
	 */
	public static DomainQuery addCurrentFacilityPredicate(DomainQuery inQuery) {
		// Without a bound facility, visits of every facility match.
		if (ContextHelper.getThreadFacility() != null) {
			inQuery.addDqPredicate(PredicateFactory.eq(RoadCompoundField.TVDTLS_CV_FACILITY, ContextHelper.getThreadFacility().getFcyGkey()));
		}
		return inQuery;
	}

	/**
	 * Gets the cutoff time for active truck visit, which is basically the current time minus the number of milliseconds before a truck visit is expired.
	 *
	 * @param inTvActiveMilliSecs how many milliseconds before a truck visit goes from active to expired.
	 * @return the Calendar cutoff time.
	 */
	private static Calendar getActiveVisitThreshold(Long inTvActiveMilliSecs) {
		Calendar cal = Calendar.getInstance();
		// Calendar is lenient by default, so a negative millisecond field rolls back through
		// seconds, minutes and hours. For example, 14,400,000 ms taken from 10:00:00.000 gives
		// 06:00:00.000.
		cal.set(Calendar.MILLISECOND, cal.get(Calendar.MILLISECOND) - new Long(inTvActiveMilliSecs).intValue());
		return cal;
	}

	/**
	 * Gets the cutoff time for active truck visit, which is basically the current time minus the number of milliseconds before a truck visit is expired.
	 * Consults the ACTIVE_TRUCK_VISIT property, in minutes.
	 *
	 * @return the Calendar cutoff time.
	 */
	public static Calendar getActiveVisitThreshold() {

		return getActiveVisitThreshold(getActiveTruckVisitSettingInMilliSecs());
	}

	/**
	 * Gets the cutoff date in the past based on the number of minutes before now.
	 *
	 * @return the Date from when a given transaction can be qualified as suspect.
	 */
	private static Date getTimingCheckThreshold(Long inTimingCheckMinutes) {
		Calendar cal = Calendar.getInstance();
		// The lenient Calendar carries a negative minute field into earlier hours: 30 minutes at
		// 10:15 gives 09:45.
		cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE) - new Long(inTimingCheckMinutes).intValue());

		// - Return a DST safe date
		return DateUtil.getDSTSafeCalendarTime(cal);
	}

	/**
	 * Gets the current setting as saved on the server configuration table.
	 *
	 * @return the milliseconds before active truck transactions become inactive
	 */
	public static Long getActiveTruckVisitSettingInMilliSecs() {
		// The setting is in minutes: 240 gives 240 × 60 × 1000 = 14,400,000 ms.
		return RoadConfig.ACTIVE_TRUCK_VISIT.getValue(ContextHelper.getThreadUserContext()) * 60 * 1000;
	}

	/**
	 * Gets the current setting as saved on the server configuration table.
	 *
	 * @return the milliseconds before an active transactions will be considered suspect
	 */
	public static Long getTimingCheckSettingInMilliSecs() {
		return RoadConfig.TRUCK_VISIT_TIMING_CHECK_INTERVAL.getValue(ContextHelper.getThreadUserContext()) * 60 * 1000;
	}

	/**
	 * Gets the current setting as saved on the server configuration table.
	 *
	 * @return the milliseconds to wait before the next job runs to auto-close truck visits.
	 */
	public static Long getAutoCloseTruckVisitJobFrequencyInMilliSecs() {
		return RoadConfig.AUTO_CLOSE_TRUCK_VISIT_JOB_FREQUENCY_IN_MINUTES.getValue(ContextHelper.getThreadUserContext()) * 60 * 1000;
	}

	/**
	 * Returns a sorted list of truck visit details for the queue handled by this stage at the gate.
	 */
	public static List<TruckVisitDetails> findTvQueueByStage(String inStageId, Gate[] inGates) {
		Long[] gateGkeys = new Long[inGates.length];
		for (int i = 0; i < inGates.length; i++) {
			gateGkeys[i] = inGates[i].getGateGkey();
		}
		// Queue order puts higher priority first, then oldest first within each priority. Every
		// status except CANCEL, CLOSED and COMPLETE is kept. No facility or expiry filter is
		// applied.
		DomainQuery dq = QueryUtils.createDomainQuery("TruckVisitDetails")
				.addDqPredicate(PredicateFactory.eq(RoadField.TVDTLS_NEXT_STAGE_ID, inStageId))
				.addDqPredicate(PredicateFactory.in(RoadField.TVDTLS_GATE, gateGkeys))
				.addDqPredicate(PredicateFactory.not(PredicateFactory.in(RoadField.TVDTLS_STATUS, INACTIVE_STATUSES)))
				.addDqOrdering(Ordering.desc(RoadField.TVDTLS_PRIORITY))
				.addDqOrdering(Ordering.asc(RoadField.TVDTLS_CREATED));
		return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
	}

	public static List<TruckVisitDetails> findTvQueueByStage(String inStageId, Gate inGate) {
		return findTvQueueByStage(inStageId,
		                          new Gate[]{inGate});
	}

	/**
	 * Returns all truck visit details that are still active, but have been in an active state far enough into the past to classify them as expired.
	 *
	 * @param inThresholdValueMilliSecs the threshold, in milliseconds, beyond which any active truck visit will be considered expired.
	 * @return an empty list if no expired truck visits found.
	 * @see #hasExpired(Long)
	 */
	public static List<TruckVisitDetails> findExpiredTruckVisits(Long inThresholdValueMilliSecs) {

		Calendar activeVisitThreshold = getActiveVisitThreshold(inThresholdValueMilliSecs);


		DomainQuery dq = QueryUtils.createDomainQuery("TruckVisitDetails")
				.addDqOrdering(Ordering.desc(RoadField.TVDTLS_CREATED));
		// The query uses the cutoff without extra time. A non-negative override or extra time only
		// moves the cutoff earlier, so every expired visit is already among these rows. hasExpired
		// then drops the ones that their extra time keeps alive.
		dq = dq.addDqPredicate(PredicateFactory.in(RoadField.TVDTLS_STATUS, ACTIVE_STATUSES))
				.addDqPredicate(PredicateFactory.lt(RoadField.TVDTLS_CREATED, activeVisitThreshold));
		addCurrentFacilityPredicate(dq);

		List<TruckVisitDetails> tvsActivePastCutoff = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);

		// - Keep only the visits that have also expired once their extra time allowed is taken into account

		List<TruckVisitDetails> tvsExpired = new ArrayList<TruckVisitDetails>();

		for (TruckVisitDetails tvdtls : tvsActivePastCutoff) {
			if (tvdtls.hasExpired(inThresholdValueMilliSecs)) {
				tvsExpired.add(tvdtls);
			}
		}

		return tvsExpired;
	}


	/**
	 * Finds the active visit for the truck license number, or creates one at the given gate, and links it to an active truck carrier visit.
	 *
	 * @param inTruckLicNbr the truck's licence number.
	 * @param inGate the gate the truck will visit.
	 * @return the TruckVisitDetails instance.
	 */
	public static TruckVisitDetails createTestVisit(String inTruckLicNbr, Gate inGate) {
		List list = findTVActiveByTruckLicenseNbr(inTruckLicNbr);
		TruckVisitDetails tv;
		if (list.isEmpty()) {
			tv = new TruckVisitDetails();
			tv.setTvdtlsTruckLicenseNbr(inTruckLicNbr);
			tv.setTvdtlsGate(inGate);
			tv.setTvdtlsStatus(TruckVisitStatusEnum.OK);
		} else {
			// An existing active visit for the license is reused and relinked instead of creating
			// a new one.
			tv = (TruckVisitDetails)list.get(0);
		}
		CarrierVisit cv = CarrierVisit.findOrCreateActiveTruckVisit(ContextHelper.getThreadFacility(), inTruckLicNbr);
		cv.addVisitDetail(tv);
		tv.setCvdCv(cv);
		HibernateApi.getInstance().save(tv);
		return tv;
	}

	/**
	 * Creates a new TruckVisitDetails for the gate, truckingCompany and truck license number.
	 * A truck license number is used for identification of a Truck visit.
	 * The currently bound facility in the UserContext is used to create a new carrier visit.
	 *
	 * @param inGate the gate the truck is entering
	 * @param inTrkc the trucking company providing transport.
	 * @param inTruckLicNbr this is used for identification by humans.
	 * @return a new truck visit details instance.
	 */
	public static TruckVisitDetails create(Gate inGate, TruckingCompany inTrkc, String inTruckLicNbr) {
		return  create(inGate, inTrkc, inTruckLicNbr, ContextHelper.getThreadFacility());
	}

	/**
	 * Creates a new TruckVisitDetails for the gate, truckingCompany, truck license number and facility.
	 *
	 * @param inGate the gate the truck is entering
	 * @param inTrkc the trucking company providing transport.
	 * @param inTruckLicNbr this is used for identification by humans.
	 * @param inFacility is the current facility of the carrier visit.
	 * @return a new truck visit details instance.
	 */
	public static TruckVisitDetails create(Gate inGate, TruckingCompany inTrkc, String inTruckLicNbr, Facility inFacility) {
		TruckVisitDetails tv = new TruckVisitDetails();
		tv.setTvdtlsTrkCompany(inTrkc);
		tv.setTvdtlsTruckLicenseNbr(inTruckLicNbr);
		tv.setTvdtlsGate(inGate);
		tv.setCvdDataSource(DataSourceEnum.IN_GATE);
		tv.setCvdETA(RoadBizUtil.getDate());
		tv.setTvdtlsStatus(TruckVisitStatusEnum.OK);
		tv.setTvdtlsCreator(ContextHelper.getThreadUserContext().getUserId());
		tv.setTvdtlsCreated(new Date());
		// create a guardian CarrierVisit

		CarrierVisit cv = CarrierVisit.createActiveTruckVisit(inFacility, inTruckLicNbr);
		// A new carrier visit is always created, with the trucking company as its operator.
		cv.addVisitDetail(tv);
		cv.updateCvOperator(inTrkc);
		HibernateApi.getInstance().saveOrUpdate(tv);
		return tv;
	}

	/*******************************************************************************
	 * Standard deployment methods
	 */
	public static MetafieldIdList getUpdateFields(LogicalEntityEnum inEntity) {
		MetafieldIdList fields = new MetafieldIdList();
		fields.addAll(RoadCompoundField.getUpdateFields("TruckVisitDetails"));
		return fields;
	}

	/**
	 * Returns list of metafield ids to be supported for client-side filtering for the specified logical entity.
	 *
	 * @param inEntity the LogicalEntityEnum for which the list needs to be built.
	 */
	public static MetafieldIdList getPredicateFields(LogicalEntityEnum inEntity) {
		MetafieldIdList fields = new MetafieldIdList();
		fields.addAll(RoadCompoundField.getPredicateFields("TruckVisitDetails"));
		return fields;
	}

	/**
	 * Returns list of metafield ids through which this entity guards the other entities.
	 */
	public static MetafieldIdList getPathsToGuardians(LogicalEntityEnum inEntity) {
		MetafieldIdList fields = new MetafieldIdList();
		// there is no path to guardian, this entity is a guardian
		return fields;
	}


	/**
	 * Helper method for selecting the first element of a list.
	 *
	 * @param inList a potentially null or empty list
	 * @return first atom or null if none.
	 */
	public static TruckVisitDetails firstOf(List inList) {
		if (inList == null || inList.isEmpty()) {
			return null;
		}
		return (TruckVisitDetails)inList.get(0);
	}

	/**
	 * Add conditions on dwell time.
	 * 
	 * @param inMetafieldId 
	 * @param inVerb 
	 * @param inValue the dwell time in minutes
	 * @return a junction of predicate.
	 */
	public static PredicateIntf formTvdtlsAgeInYardPredicate(MetafieldId inMetafieldId, PredicateVerbEnum inVerb, Object inValue) {
		MetafieldId qualifyingMetafieldId = inMetafieldId.getMfidExcludeRightMostNode();

		MetafieldId timeIn = MetafieldIdFactory.getCompoundMetafieldId(qualifyingMetafieldId, RoadField.TVDTLS_ENTERED_YARD);
		// A value that is not a Long, including null, is treated as 0 minutes, which puts the
		// cutoff at now.
		long dwellMinutes = 0;
		if (inValue instanceof Long) {
			dwellMinutes = (Long)inValue;
		}
		// A dwell of N minutes maps to an entry time N minutes before now: 30 at 10:00 gives
		// 09:30.
		Date adjustedTimeIn = new Date(ArgoUtils.timeNow().getTime() - dwellMinutes * 60 * 1000);

		// Equality is a one-minute window on the entry time, for visits still in the yard. For 30
		// at 10:00 it matches entries from 09:30 inclusive to 09:31 exclusive.
		if (PredicateVerbEnum.EQ.equals(inVerb)) {
			Date dayAfterDwellTime = new Date(adjustedTimeIn.getTime() + 60 * 1000);
			Junction betweenPredicate = PredicateFactory
				.conjunction()
				.add(PredicateFactory.createPredicate(
						ContextHelper.getThreadUserContext(),
						timeIn,
						PredicateVerbEnum.GE,
						adjustedTimeIn))
				.add(PredicateFactory.createPredicate(
						ContextHelper.getThreadUserContext(),
						timeIn,
						PredicateVerbEnum.LT,
						dayAfterDwellTime))
				.add(PredicateFactory.isNull(RoadField.TVDTLS_EXITED_YARD))
				;
			return betweenPredicate;
		}

		// The verb is inverted because a longer dwell means an earlier entry. At 10:00, dwell >=
		// 30 becomes entered <= 09:30 and dwell < 30 becomes entered > 09:30. NE stays NE, and any
		// other verb is used unchanged.
		PredicateVerbEnum dwellVerb = inVerb;
		String comparatorSign =  null;
		if (PredicateVerbEnum.GE.equals(inVerb)) {
			dwellVerb = PredicateVerbEnum.LE;
			comparatorSign = ">=";
		} else if (PredicateVerbEnum.GT.equals(inVerb)) {
			dwellVerb = PredicateVerbEnum.LT;
			comparatorSign = ">";
		} else if (PredicateVerbEnum.LE.equals(inVerb)) {
			dwellVerb = PredicateVerbEnum.GE;
			comparatorSign = "<=";
		} else if (PredicateVerbEnum.LT.equals(inVerb)) {
			dwellVerb = PredicateVerbEnum.GT;
			comparatorSign = "<";
		} else if (PredicateVerbEnum.NE.equals(inVerb)) {
			dwellVerb = PredicateVerbEnum.NE;
			comparatorSign = "!=";
		}

		Date dwellTime = adjustedTimeIn;
		Date nextDayDwellCriteria = new Date(dwellTime.getTime() + 60 * 1000);

		Junction inTimeJunction = PredicateFactory
		.conjunction()
		.add(PredicateFactory
				.createPredicate(
						ContextHelper.getThreadUserContext(),
						timeIn,
						dwellVerb,
						dwellTime))
						.add(PredicateFactory.isNull(RoadField.TVDTLS_EXITED_YARD));

		Junction exitTimeJunction = PredicateFactory.conjunction()
		.add(PredicateFactory
				.hql("e.tvdtlsExitedYard - e.tvdtlsEnteredYard" + comparatorSign + dwellMinutes,
						(Object[]) null))
						.add(PredicateFactory.isNotNull(RoadField.TVDTLS_EXITED_YARD));


		Junction tvdtlsAgeInYardPredicate = PredicateFactory.disjunction()
		.add(inTimeJunction)
		.add(exitTimeJunction)
		;
		return inTimeJunction;
	}

	/**
	 * Attempts to find out if the truck is active, this is determined by the following:
	 * <ol>
	 * <li>Attempts to find the right truck visit object by looking at identifiers.</li>
	 * <li>Tests the truck visit to see if it's active.</li>
	 * <li>Assume the truck is valid if there is an active truck visit.</li>
	 * </ol>
	 * <p/>
	 * <p>The list of fields to be searched is built up and returned through the inOutSearchedFieldIds argument. If the argument is null, a new one will be
	 * created and accessed through this method to allow the caller to report the fields that were used to search for the truck visit.</p>
	 *
	 * @param inTvdtlsGkey TruckVisitDetails gkey value
	 * @param inTvdtlsGosTvKey tvdtlsGosTvKey value
	 * @param inTruckId truckId
	 * @param inTrkcId truckingCompany Id
	 * @param inTrkcGkey truckingCompany Gkey
	 * @param inTruckTagId truck AEI tag id
	 * @param inTruckLicenseNbr truckLicenseNbr
	 * @param inBatNbr batNbr
	 * @param inDriverCardId driverCardId
	 * @param inDriverLicenseNbr driverLicenseNbr
	 * @param inEqIds eqIds to search for
	 * @param inOutSearchedFieldIds An input/output list for the fields that were checked.
	 * @param inRequired boolean to indicate if a failure message should be produced if no truck visit is found.
	 * @param inStatusGroup the status group to search for a matching tvdtls
	 * @return the  truck visit, null if none
	 */
	@Nullable
	public static TruckVisitDetails findTruckVisit(Long inTvdtlsGkey, Long inTvdtlsGosTvKey, String inTruckId, String inTrkcId, Long inTrkcGkey, String inTruckTagId,
	                                               String inTruckLicenseNbr, String inBatNbr, String inDriverCardId, String inDriverLicenseNbr, String[] inEqIds,
	                                               List<MetafieldId> inOutSearchedFieldIds, TruckVisitStatusGroupEnum inStatusGroup, boolean inRequired) {
		TruckVisitDetails tvdtls = null;
		// When the caller passes a list, searched fields are appended to it so the caller can
		// report them. fieldValues is appended in step with the entries added here.
		List<MetafieldId> fieldIds = (inOutSearchedFieldIds != null) ? inOutSearchedFieldIds : new ArrayList<MetafieldId>();
		List<String> fieldValues = new ArrayList<String>();
		boolean searchOtherCriteria = true;

		// A gkey identifies the visit outright, so the fallback identifiers and the container
		// search below are switched off. The configured identifier field is still tried if the
		// gkey finds no visit in the status group.
		if (inTvdtlsGkey != null) {
			tvdtls = findMostRecentTruckVisitByField(ArgoField.CVD_GKEY, inTvdtlsGkey, inStatusGroup);
			fieldIds.add(ArgoField.CVD_GKEY);
			fieldValues.add(String.valueOf(inTvdtlsGkey));
			searchOtherCriteria = false;
		} else if (inTvdtlsGosTvKey != null) {
			// A GOS key leaves the fallbacks enabled, so a miss here still lets the other
			// identifiers be tried.
			tvdtls = findMostRecentTruckVisitByField(RoadField.TVDTLS_GOS_TV_KEY, inTvdtlsGosTvKey, inStatusGroup);
			fieldIds.add(RoadField.TVDTLS_GOS_TV_KEY);
			fieldValues.add(String.valueOf(inTvdtlsGosTvKey));
		}

		// The identifier field named in the configuration is tried first. With no setting, or an
		// unrecognised one, this is null and the chain below decides.
		MetafieldId truckVisitIdentifierField = getConfigSettingTruckVisitIdentifierField();
		String identifierValue = null;

		if (tvdtls == null && truckVisitIdentifierField != null) {
			if (RoadField.TVDTLS_TRUCK_ID.equals(truckVisitIdentifierField)) {
				identifierValue = inTruckId;
			} else if (RoadField.TVDTLS_TRUCK_AEI_TAG_ID.equals(truckVisitIdentifierField)) { 
				identifierValue = inTruckTagId;				
			}
			if (RoadField.TVDTLS_TRUCK_LICENSE_NBR.equals(truckVisitIdentifierField)) {
				identifierValue = inTruckLicenseNbr;
			}
			if (RoadField.TVDTLS_BAT_NBR.equals(truckVisitIdentifierField)) {
				identifierValue = inBatNbr;
			}
			if (RoadField.TVDTLS_DRIVER_CARD_ID.equals(truckVisitIdentifierField)) {
				identifierValue = inDriverCardId;
			}
			if (RoadField.TVDTLS_DRIVER_LICENSE_NBR.equals(truckVisitIdentifierField)) {
				identifierValue = inDriverLicenseNbr;
			}
		}
		if (identifierValue != null) {

			// When truck ids are not unique, the search is narrowed to a trucking company. The
			// given gkey is used if present, otherwise the company is looked up by its id. If
			// neither resolves, any company matches.
			if (RoadField.TVDTLS_TRUCK_ID.equals(truckVisitIdentifierField) &&
			    !RoadConfig.TRUCK_ID_IS_UNIQUE.isOn(ContextHelper.getThreadUserContext())) {
				Long trkcGkey = inTrkcGkey;

				//если задан идентификатор тракинговой компании, найдем considering the trucking company
				if (trkcGkey == null && StringUtils.hasLength(inTrkcId)) {
					TruckingCompany trkc = TruckingCompany.findTruckingCompany(inTrkcId);
					if (trkc != null) {
						trkcGkey = trkc.getBzuGkey();
					}
				}
				tvdtls = findMostRecentTruckVisitByTruckIdAndOptionalTruckingCompany(identifierValue, trkcGkey, inStatusGroup);
			} else {
				tvdtls = findMostRecentTruckVisitByField(truckVisitIdentifierField, identifierValue, inStatusGroup);
			}
			fieldIds.add(truckVisitIdentifierField);
			fieldValues.add(identifierValue);
		}

		// the truck visit detail object hasn't been found based on the truck visit field value set at Config Panel let's try searching by other identifies
		if (tvdtls == null && searchOtherCriteria) {

			// Only the first non-null identifier in this order is tried: truck id, driver card id,
			// AEI tag id, truck license, BAT number, driver license. A miss on it does not fall
			// through to the next one.
			if (inTruckId != null) {

				if (RoadConfig.TRUCK_ID_IS_UNIQUE.isOn(ContextHelper.getThreadUserContext())) {
					tvdtls = findMostRecentTruckVisitByField(RoadField.TVDTLS_TRUCK_ID, inTruckId, inStatusGroup);
				} else {
					Long trkcGkey = inTrkcGkey;
					//если задан идентификатор тракинговой компании, найдем considering the trucking company

					if (trkcGkey == null && StringUtils.hasLength(inTrkcId)) {
						TruckingCompany trkc = TruckingCompany.findTruckingCompany(inTrkcId);
						if (trkc != null) {
							trkcGkey = trkc.getBzuGkey();
						}
					}
					tvdtls = findMostRecentTruckVisitByTruckIdAndOptionalTruckingCompany(inTruckId, trkcGkey, inStatusGroup);
				}

				fieldIds.add(RoadField.TVDTLS_TRUCK_ID);
				fieldValues.add(inTruckId);
			} else if (inDriverCardId != null) {
				tvdtls = findMostRecentTruckVisitByField(RoadField.TVDTLS_DRIVER_CARD_ID, inDriverCardId, inStatusGroup);
				fieldIds.add(RoadField.TVDTLS_DRIVER_CARD_ID);
				fieldValues.add(inDriverCardId);
			} else if (inTruckTagId != null) {
				tvdtls = findMostRecentTruckVisitByField(RoadField.TVDTLS_TRUCK_AEI_TAG_ID, inTruckTagId, inStatusGroup);
				fieldIds.add(RoadField.TVDTLS_TRUCK_AEI_TAG_ID);
				fieldValues.add(inTruckTagId);
			} else if (inTruckLicenseNbr != null) {
				tvdtls = findMostRecentTruckVisitByField(RoadField.TVDTLS_TRUCK_LICENSE_NBR, inTruckLicenseNbr, inStatusGroup);
				fieldIds.add(RoadField.TVDTLS_TRUCK_LICENSE_NBR);
				fieldValues.add(inTruckLicenseNbr);
			} else if (inBatNbr != null) {
				tvdtls = findMostRecentTruckVisitByField(RoadField.TVDTLS_BAT_NBR, inBatNbr, inStatusGroup);
				fieldIds.add(RoadField.TVDTLS_BAT_NBR);
				fieldValues.add(inBatNbr);
			} else if (inDriverLicenseNbr != null) {
				tvdtls = findMostRecentTruckVisitByField(RoadField.TVDTLS_DRIVER_LICENSE_NBR, inDriverLicenseNbr, inStatusGroup);
				fieldIds.add(RoadField.TVDTLS_DRIVER_LICENSE_NBR);
				fieldValues.add(inDriverLicenseNbr);
			}
		}

		// the truck visit detail object hasn't been found based on any identifiers set at Config Panel try to search by container number
		if (tvdtls == null && searchOtherCriteria && (inEqIds != null && inEqIds.length > 0)) {
			// This is the last resort. It runs only when container ids were given and no gkey was
			// supplied.
			tvdtls = findTruckVisitByCtr(inEqIds);
			fieldIds.add(RoadField.TRAN_CTR_NBR);
			fieldValues.add(RoadBizUtil.commaSeparated(inEqIds));
		}

		// With inRequired, one SEVERE message is added per searched field, giving its translated
		// short label and the searched value. When nothing could be searched, one message says so.
		// Nothing is thrown in either case.
		if (inRequired && tvdtls == null) {
			if (!fieldIds.isEmpty()) {
				// report that the searched fields couldn't be found

				for (int i = 0; i < fieldIds.size(); i++) {
					IMetafieldDictionary dictionary = Roastery.getMetafieldDictionary();
					Metafield metafield = dictionary.findMetafield(fieldIds.get(i));
					ITranslationContext translator = TranslationUtils.getTranslationContext(ContextHelper.getThreadUserContext());
					String fieldLabel = translator.getMessageTranslator().getMessage(metafield.getShortLabelKey());

					RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__NO_ACTIVE_TRUCK_VISIT_FOR_KEY, null, new String[]{fieldLabel, fieldValues.get(i)});
				}

			} else {
				// report that no fields exists to find truck visits
				RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__NO_VALUES_TO_FIND_TRUCK_VISIT, null, new String[]{});

			}
		}

		return tvdtls;
	}

	/**
	 * Deprecated signature that was superseded by one including a truck tag id.
	 *
	 * @deprecated Call instead findTruckVisit
	 * @return the truck visit, null if none
	 */
	@Deprecated
	@Nullable
	public static TruckVisitDetails findTruckVisit(Long inTvdtlsGkey, Long inTvdtlsGosTvKey, String inTruckId, String inTrkcId, Long inTrkcGkey,
	                                               String inTruckLicenseNbr, String inBatNbr, String inDriverCardId, String inDriverLicenseNbr,
	                                               String[] inEqIds, List<MetafieldId> inOutSearchedFieldIds, TruckVisitStatusGroupEnum inStatusGroup, boolean inRequired) {

		return findTruckVisit(inTvdtlsGkey, inTvdtlsGosTvKey, inTruckId, inTrkcId, inTrkcGkey,
		                      null, inTruckLicenseNbr, inBatNbr, inDriverCardId, inDriverLicenseNbr,
		                      inEqIds, inOutSearchedFieldIds, inStatusGroup, inRequired);
	}

	/**
	 * Use findTruckVisit with getStatusGroup.
	 *
	 * @deprecated
	 * @param inTvdtlsGkey TruckVisitDetails gkey value
	 * @param inTvdtlsGosTvKey tvdtlsGosTvKey value
	 * @param inTruckId truckId
	 * @param inTrkcId truckingCompany Id
	 * @param inTrkcGkey truckingCompany Gkey
	 * @param inTruckLicenseNbr truckLicenseNbr
	 * @param inBatNbr batNbr
	 * @param inDriverCardId driverCardId
	 * @param inDriverLicenseNbr driverLicenseNbr
	 * @param inEqIds eqIds to search for
	 * @param inOutSearchedFieldIds An input/output list for the fields that were checked.
	 * @param inFilter the filter for which active or complete or any truckvisit is searched for.
	 * @param inRequired Log a reason for failure if required and there is no TruckVisitDetails found.
	 * @return the  truck visit, null if none
	 */
	@SuppressWarnings("deprecation")
	@Deprecated
	@Nullable
	public static TruckVisitDetails findTruckVisit(Long inTvdtlsGkey, Long inTvdtlsGosTvKey, String inTruckId, String inTrkcId, Long inTrkcGkey,
	                                               String inTruckLicenseNbr, String inBatNbr, String inDriverCardId, String inDriverLicenseNbr,
	                                               String[] inEqIds, List<MetafieldId> inOutSearchedFieldIds, int inFilter, boolean inRequired) {

		return findTruckVisit(inTvdtlsGkey, inTvdtlsGosTvKey, inTruckId, inTrkcId, inTrkcGkey, inTruckLicenseNbr,
				inBatNbr, inDriverCardId, inDriverLicenseNbr, inEqIds, inOutSearchedFieldIds, getStatusGroup(inFilter), inRequired);
	}

	private static TruckVisitStatusGroupEnum getStatusGroup(int inLegacyFilter) {
		TruckVisitStatusGroupEnum tvsgrp;
		// ACTIVE_VISITS maps to IN_PROGRESS and ACTIVE_AND_COMPLETE_VISITS to ACTIVE_COMPLETE.
		// ALL_VISITS and any unknown code map to ALL, which applies no status filter.
		switch (inLegacyFilter) {
			case ACTIVE_VISITS:
				tvsgrp = TruckVisitStatusGroupEnum.IN_PROGRESS;
				break;
			case ACTIVE_AND_COMPLETE_VISITS:
				tvsgrp = TruckVisitStatusGroupEnum.ACTIVE_COMPLETE;
				break;
			default:
				tvsgrp = TruckVisitStatusGroupEnum.ALL;
		}
		return tvsgrp;
	}

	/**
	 * Find the truck visit that was made from a given truckVisitAppointment number.
	 *
	 * @return TruckVisitDetails or null if none are found.
	 */
	@Nullable
	public static TruckVisitDetails findTruckVisitByTvApptNbr(Long inTvApptNbr) {
		TruckVisitDetails tvdtls = null;

		if (inTvApptNbr != null) {
			DomainQuery dq = QueryUtils
				.createDomainQuery("TruckVisitDetails")
				.addDqOrdering(Ordering.desc(RoadField.TVDTLS_CREATED));
			dq.addDqPredicate(PredicateFactory.eq(RoadField.TVDTLS_TV_APPOINTMENT_NBR, inTvApptNbr));
			addInProgressPredicate(dq);

			// Expired visits are skipped. More than one unexpired in-progress visit for the
			// appointment throws a non-unique-result failure.
			int matches = 0;
			List<TruckVisitDetails> tvisits = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
			for (TruckVisitDetails tv : tvisits) {
				// - Count only truck visits that have not expired
				if (!tv.hasExpired()) {
					matches++;
					tvdtls = tv;
				}
			}
			if (matches > 1) {
				throw BizFailure.create(FrameworkPropertyKeys.FRAMEWORK__NON_UNIQUE_RESULT, null, matches, dq);
			}
		}

		return tvdtls;
	}

	 /**
	 * Order the stages in the sequence in which they were handled.
	 */
	private static List<TruckTransactionStage> sortTranStagesByStageOrder(Collection<TruckTransactionStage> inTruckTranStages) {

		// Sorts a copy, so the passed collection keeps its order.
		List<TruckTransactionStage> list = new ArrayList<TruckTransactionStage>(inTruckTranStages);
		Collections.sort(list, new Comparator<TruckTransactionStage>() {
			@Override
			public int compare(TruckTransactionStage inStage1, TruckTransactionStage inStage2) {
				Long stageOrder1 = inStage1.getTtstageOrder();
				Long stageOrder2 = inStage2.getTtstageOrder();

				// Put any null stage orders at the top of the list. Thus, the sort is ascending.
				if (stageOrder1 == null && stageOrder2 != null) {
					return -1;
				}
				if (stageOrder2 == null) {
					return 1;
				}
				return stageOrder1.compareTo(stageOrder2);
			}
		});
		return list;
	}

	/**
	 * Retrieves a list of active truck visits with a transaction that has been at a given stage for more than a given time period.
	 *
	 * @param inLastStageId identifies the final stage in the stage list that will be checked
	 * @param inExcludeTranType tran type that is excluded from the timing check
	 * @return A list of filtered active truck visits.
	 */
	public static List<TruckVisitDetails> findTruckVisitsForTimingCheck(Long inThresholdValueMinutes, String inLastStageId, TranSubTypeEnum inExcludeTranType) {
		List<TruckVisitDetails> activeVisitList = null;
		List<TruckVisitDetails> timingCheckVisitList = new ArrayList<TruckVisitDetails>();

		// Without a last stage id nothing is checked and the result is empty.
		if (inLastStageId != null) {
			DomainQuery dq = QueryUtils.createDomainQuery("TruckVisitDetails")
				.addDqOrdering(Ordering.desc(RoadField.TVDTLS_CREATED));
			dq.addDqPredicate(PredicateFactory.in(RoadField.TVDTLS_STATUS, ACTIVE_STATUSES));
			addCurrentFacilityPredicate(dq);

			activeVisitList = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
			if (!activeVisitList.isEmpty()) {
				for (TruckVisitDetails tvdtls : activeVisitList) {
					for (TruckTransaction tran : tvdtls.getActiveTransactions()) {
						if (tran.getTranStageId() != null && tran.getTranStageId().equals(inLastStageId) && (!tran.getTranSubType().equals(inExcludeTranType))) {
							// A visit qualifies when one of its active transactions, other than
							// the excluded subtype, sits at the stage and that stage ended before
							// now minus inThresholdValueMinutes. The break adds each visit only
							// once.
							TruckTransactionStage stage = TruckTransactionStage.findStageById(inLastStageId, tran);
							// Compare current date with stage end time. If it is above the configured time limit, then go with this truck transaction
							if (stage != null && tran.getTranStageId().equalsIgnoreCase(inLastStageId) &&
								stage.getTtstageEnd().before(getTimingCheckThreshold(inThresholdValueMinutes)) ) {
								timingCheckVisitList.add(tvdtls);
								break;
							}
						}
					}
				}
			}
		}
		return timingCheckVisitList;
	}

	/**
	 * Determines whether the truck visit is marked 'Internal'.
	 * This is the case if either the truck or the driver is internal.
	 */
	public static boolean isInternal(Truck inTruck, TruckDriver inDriver) {
		// Either one being internal makes the visit internal. A null truck or driver counts as not
		// internal.
		boolean isInternalTruck = (inTruck != null) && inTruck.isInternal();
		boolean isInternalDriver = (inDriver != null) && inDriver.isInternal();
		return (isInternalTruck || isInternalDriver);
	}

	private static LaneManager getLaneManager() {
		return (LaneManager)Roastery.getBean("laneManager");
	}

	/*
	 * Shield against cast exceptions with an upcast or null in the neighbourhood.
	 */
	public static CarrierVisit getCv(TruckVisitDetails inTvdtls) {
		return (inTvdtls != null) ? inTvdtls.getCvdCv() : null;
	}

    /**
     * Return an instance loaded from the persistent source through its identifier.
     *
     * @param inGkey a serializable identifier for this entity.
     * @return the TruckVisitDetails that corresponds to the unique identifier.
     */
    public static TruckVisitDetails hydrate(Serializable inGkey) {
        return (TruckVisitDetails)Roastery.getHibernateApi().load(TruckVisitDetails.class, inGkey);
    }

    public static TruckVisitDetails resolveFromCv(CarrierVisit inCv) {
        TruckVisitDetails tvdtls = null;
        if (inCv != null) {
            tvdtls = resolveFromCvd(inCv.getCvCvd());
        }
        return tvdtls;
    }

    /**
     * Returns the given visit details as TruckVisitDetails.
     * The purpose of this method is not only to downcast, but to catch objects that are not truck visit details.
     *
     * @param inCvd a potentially null VisitDetails instance.
     * @return the specified instance downcast to a TruckVisitDetails or null if not a truck visit
     */
    public static TruckVisitDetails resolveFromCvd(VisitDetails inCvd) {
        TruckVisitDetails tvdtls = null;
        // The VisitDetails must have its carrier visit set. A carrier mode other than TRUCK gives
        // null instead of a cast failure.
        if (inCvd != null && LocTypeEnum.TRUCK.equals(inCvd.getCvdCv().getCvCarrierMode())) {
            tvdtls = (TruckVisitDetails)HibernateApi.getInstance().downcast(inCvd, TruckVisitDetails.class);
        }
        return tvdtls;
    }

	/**
	 * Retrieves the field id to be used as truck visit identifier according
	 * to the configured value in {@link RoadConfig#TRUCK_VISIT_IDENTIFIER_FIELD_ID}.  
	 *
	 * @return a fieldId or null if nothing is configured.
	 */
	private static MetafieldId getConfigSettingTruckVisitIdentifierField() {
		// Only the first setting counts. Any value other than the six listed gives null.
		String[] settings = RoadConfig.TRUCK_VISIT_IDENTIFIER_FIELD_ID.getSettings(ContextHelper.getThreadUserContext());
		if (settings != null && settings.length > 0) {
			if (settings[0].equals("TRUCK_ID")) {
				return RoadField.TVDTLS_TRUCK_ID;
			} else if (settings[0].equals("TRUCK_TAG_ID")) {
				return RoadField.TVDTLS_TRUCK_AEI_TAG_ID;
			} else if (settings[0].equals("TRUCK_LICENSE")) {
				return RoadField.TVDTLS_TRUCK_LICENSE_NBR;
			} else if (settings[0].equals("BAT_NBR")) {
				return RoadField.TVDTLS_BAT_NBR;
			} else if (settings[0].equals("DRIVER_CARD_ID")) {
				return RoadField.TVDTLS_DRIVER_CARD_ID;
			} else if (settings[0].equals("DRIVER_LICENSE")) {
				return RoadField.TVDTLS_DRIVER_LICENSE_NBR;
			}
		}
		return null;
    }

	/**
	 * Returns the first in-progress truck visit matching the given gkey and/or GOS truck visit key.
     */
	public static TruckVisitDetails findTruckVisitByKey(Long inGKey, Long inGosTvKey) {
		// With both keys null, the only filter is the in-progress status, so the first active
		// visit returned is used. Neither the facility filter nor the expiry check applies here.
		DomainQuery dq = QueryUtils
				.createDomainQuery("TruckVisitDetails");

		if (inGosTvKey != null) {
			dq.addDqPredicate(PredicateFactory.eq(RoadField.TVDTLS_GOS_TV_KEY, inGosTvKey));
		}
		if (inGKey != null) {
			dq.addDqPredicate(PredicateFactory.eq(ArgoField.CVD_GKEY, inGKey));
		}
		addInProgressPredicate(dq);

		List<TruckVisitDetails> tvdtls = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
		return tvdtls.isEmpty() ? null : tvdtls.get(0);
	}

	/**
	 * Return the key of tv tran table having tran info.
	 */
	public Object getTvdTtranTableKey() {
		return getCvdGkey();
	}

	/**
	 * Check if this truck visit has expired, i.e. if its created date is before a given number of milliseconds in the past,
	 * moved further back by the extra time override or the extra time allowed.
	 *
	 * @param inThresholdValueMilliSecs how many milliseconds back from now does this truck visit have to have been created in order to be considered expired.
	 * @return true if the visit was created before the adjusted threshold, false otherwise.
	 * @see #getActiveTruckVisitSettingInMilliSecs() #getActiveVisitThreshold()
	 */
	public boolean hasExpired(Long inThresholdValueMilliSecs) {

		Calendar calActiveVisitThreshold = getActiveVisitThreshold(inThresholdValueMilliSecs);
		Date activeVisitThreshold = DateUtil.getDSTSafeCalendarTime(calActiveVisitThreshold);

		Integer extraTimeAllowed = 0;
		Calendar adjustedThreshold = Calendar.getInstance();
		adjustedThreshold.setTime(activeVisitThreshold);
		// An override takes precedence, even one of 0. Example: an active setting of 240 min at
		// 10:00 gives a threshold of 06:00, so a visit created at 05:30 has expired. With 45 extra
		// minutes the threshold becomes 05:15 and the visit has not expired.
		if (this.getTvdtlsExtraTimeOverride() != null) {
			adjustedThreshold.add(Calendar.MINUTE, -getTvdtlsExtraTimeOverride().intValue());
		} else {
			extraTimeAllowed = getExtraTimeAllowed();
			if (extraTimeAllowed > 0) {
				adjustedThreshold.add(Calendar.MINUTE, -(extraTimeAllowed));
			}
		}
		Date adjustedThresholdTime = DateUtil.getDSTSafeCalendarTime(adjustedThreshold);
		return getTvdtlsCreated().before(adjustedThresholdTime);
	}

	public boolean hasExpired() {
		return hasExpired(getActiveTruckVisitSettingInMilliSecs());
	}

	public boolean hasTruckVisitTrouble() {
		return getTvdtlsHasVisitTrouble() != null && getTvdtlsHasVisitTrouble();
	}

	/**
	 * Get exchange lane appointed for a truck visit.
	 */
	public ExchangeLane getExchangeLaneAssigned() {
		ExchangeLane lane = null;

		// A carrier visit is required. When several exchange lanes point at it, the first one
		// returned is used.
		DomainQuery dq = QueryUtils.createDomainQuery("ExchangeLane")
				.addDqPredicate(PredicateFactory.eq(ArgoField.LANE_CARRIER_VISIT, getCvdCv().getCvGkey()));
		List laneList = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);

		if (!laneList.isEmpty()) {
			lane = (ExchangeLane)(laneList.get(0));
		}
		return lane;
	}

	public boolean hasTrouble() {
		return hasTroubleTransaction() || hasStatus(TruckVisitStatusEnum.TROUBLE);
	}

	public boolean hasOnlyTruckVisitTrouble(){
		return (!(hasTroubleTransaction()) && hasStatus(TruckVisitStatusEnum.TROUBLE));
	}

	public boolean hasTroubleTransaction() {
		return hasTransactionInStatus(new TranStatusEnum[]{TranStatusEnum.TROUBLE});
	}

	public boolean hasIncompleteTransaction() {
		return hasTransactionInStatus(new TranStatusEnum[]{TranStatusEnum.INCOMPLETE});
	}

	public boolean hasTroubleOrIncompleteTransaction() {
		return hasTransactionInStatus(new TranStatusEnum[]{TranStatusEnum.TROUBLE, TranStatusEnum.INCOMPLETE});
	}

	public boolean hasTroubleOrIncomplete() {
		return hasStatus(TruckVisitStatusEnum.TROUBLE) || hasTransactionInStatus(new TranStatusEnum[]{TranStatusEnum.TROUBLE, TranStatusEnum.INCOMPLETE});
	}

	public boolean hasBreakbulkTransactionAtYard() {
		boolean hasTransaction = false;
		if (getTvdtlsTruckTrans() != null) {
			for (Iterator<TruckTransaction> itr = getTvdtlsTruckTrans().iterator(); itr.hasNext() && !hasTransaction; ) {
				TruckTransaction tran = itr.next();
				if (tran.isBreakBulk() && (tran.getTranNextStageId().equals("yard"))) {
					hasTransaction = true;
				}
			}
		}
		return hasTransaction;
	}

	public int getTransactionCount() {
		// Cancelled and completed transactions are counted too.
		return getTvdtlsTruckTrans() != null ? getTvdtlsTruckTrans().size() : 0;
	}

	public boolean hasTransactionInStatus(TranStatusEnum[] inStatuses) {
		return hasTransactionInStatusByDq(inStatuses);
	}

	public boolean hasTransactionInStatusByDq(TranStatusEnum[] inStatuses) {
		Boolean status = false;
		if (inStatuses == null || inStatuses.length == 0){
			return false;
		}

		// This queries the database rather than walking the in-memory transaction set. A null or
		// empty status array gives false without a query.
		DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction")
		                          .addDqPredicate(PredicateFactory.eq(RoadField.TRAN_TRUCK_VISIT, getCvdGkey()));

		if(inStatuses.length == 1){
			dq.addDqPredicate(PredicateFactory.eq(RoadField.TRAN_STATUS, inStatuses[0]));

		} else {
			dq.addDqPredicate(PredicateFactory.in(RoadField.TRAN_STATUS, inStatuses));
		}

		Serializable[] truckGkey = Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq);

		if(truckGkey.length > 0){
			status = Boolean.TRUE;
		}
		return status;
	}

	/**
	 * Cancel the truck visit. All its transactions must already be cancelled, otherwise a violation is thrown.
	 */
	public void cancelTruckVisit() throws BizViolation {

		ETruckVisitActionInterceptor cancelInterceptor = (ETruckVisitActionInterceptor) ArgoExtensionUtils.getExtension(ContextHelper.getThreadUserContext(), "TruckVisitCancelInterceptor", RoadExtensionTypes.TRUCK_VISIT_ACTION_INTERCEPTOR);
		// The interceptor runs before any check and before anything changes, so it can veto the
		// cancel by throwing a BizViolation.
		if (cancelInterceptor != null) {
			cancelInterceptor.preExecute(this);
		}

		// - Do not try to cancel a truck visit that is already cancelled or complete
		if (hasStatus(TruckVisitStatusEnum.CANCEL) || hasStatus(TruckVisitStatusEnum.COMPLETE)) {
			throw BizViolation.create(RoadPropertyKeys.GATE__TV_STATUS_ALREADY, null, getCvdGkey(), getTvdtlsStatus().getKey());
		}

		// - Make sure that there are no transactions that are not cancelled.
		if (getTransactionCount() > 0) {
			// A visit with no transactions passes. Any transaction not in CANCEL blocks the cancel
			// before lanes or status are touched.
			for (TruckTransaction tran : (Set<TruckTransaction>) getTvdtlsTruckTrans()) {
				if (!TranStatusEnum.CANCEL.equals(tran.getTranStatus())) {
					throw BizViolation.create(RoadPropertyKeys.TRUCK_VISIT_HAS_TRANSACTIONS_CANNOT_CANCEL, null, null, null);
				}
			}
		}

		// - Clear the lanes occupied by this visit
		for (Lane lane : Lane.findAllLanesByOccupyingCarrier(getCv(this), null)) {
			getLaneManager().clearTruckInLane(lane, this);
		}

		// Setting CANCEL also drops the truck action, as setTvdtlsStatus does for every status but
		// TROUBLE.
		getCvdCv().safelyUpdateVisitPhase(CarrierVisitPhaseEnum.CANCELED);
		setTvdtlsStatus(TruckVisitStatusEnum.CANCEL);

		// - if the autoCancelTruckVisit is set --> do not decrementChassisTripCount from the cancelTruckVisit workflow
		// - if there is no autoCancelTruckVisit call --> decrementChassisTripCount
		if (!RoadConfig.AUTO_CANCEL_TRUCK_VISIT.isOn(ContextHelper.getThreadUserContext())) {
			RoadManager manager = (RoadManager)Roastery.getBean("roadManager");
			manager.decrementChassisTripCount(this);
		}

		// - If an appointment is used, revive it
		this.reviveTvApptIfUsed();
	}

	/**
	 * Cancel the truck visit and all underlying transactions.
	 */
	public void cancelTruckVisitAndTransactions() {
		// Unlike cancelTruckVisit, this runs no interceptor, makes no status check and leaves the
		// chassis trip count alone.
		Iterator tranItr = getTvdtlsTruckTrans().iterator();
		RoadManager rm = (RoadManager)Roastery.getBean("roadManager");
		while (tranItr.hasNext()) {
			TruckTransaction tran = (TruckTransaction)tranItr.next();
			try {
				// A transaction whose cancel fails is collected and skipped, so its lane is not
				// cleared. The visit is still cancelled below.
				if(!TranStatusEnum.CANCEL.equals(tran.getTranStatus())) {
					rm.cancelTruckTransaction(tran);
				}
				Lane lane = tran.getTranExchangeLane();
				if (lane != null) {
					getLaneManager().clearTruckInLane(lane, this);
				}
			} catch (BizViolation bizViolation) {
				// If fails to cancel a transaction, log it and proceed with cancellation of other trans.
				RoadBizUtil.appendExceptionChain(bizViolation);
			}
		}

		getCvdCv().safelyUpdateVisitPhase(CarrierVisitPhaseEnum.CANCELED);
		setTvdtlsStatus(TruckVisitStatusEnum.CANCEL);

		// - If an appointment is used, revive it
		this.reviveTvApptIfUsed();
	}

	public LogicalEntityEnum getLogicalEntityType() {
		return LogicalEntityEnum.TV;
	}

	public String getLogEntityId() {
		return getCvdCv().getCvId();
	}

	/**
	 * getHumanReadableKey
	 *
	 * @return a human readable key
	 */
	public String getHumanReadableKey() {
		return getCvdCv() != null ? "Trk- " + getCvdCv().getCvId() : "";
	}

	public String getLogEntityParentId() {
		return (getTvdtlsTruckLicenseNbr() == null) ? getLogEntityId() : getTvdtlsTruckLicenseNbr();
	}

	/**
	 * No flags are calculated for truck visits.
	 */
	public void calculateFlags() {
	}

	@Override
	public BizViolation validateChanges(FieldChanges inChanges) {

		BizViolation bv = super.validateChanges(inChanges);
		if (inChanges.hasFieldChange(RoadField.TVDTLS_POSITION)) {
			// A MOVE_TV event needs a saved visit, so position changes on an unsaved visit record
			// no event.
			if (this.getCvdGkey() != null) {
				recordTruckVisitEvent(EventEnum.MOVE_TV, inChanges, null);
			}
		}

		return bv;
	}

	/**
	 * Checks that no live delivery transaction without trouble carries a powered unit.
	 *
	 * @return true if all delivery reefers are unplugged.
	 */
	public boolean allDeliveryReefersUnplugged() {
		boolean unplugged = true;
		for (Iterator it = getTvdtlsTruckTrans().iterator(); it.hasNext();) {
			TruckTransaction tran = (TruckTransaction)it.next();
			if (!tran.hasTrouble() && tran.isUnderway() && tran.isDelivery()) {
				Unit unit = tran.getTranUnit();

				if (unit != null && unit.getUnitIsPowered()) {
					unplugged = false;
				}
			}
		}
		return unplugged;
	}

	@Override
	@SuppressWarnings("deprecation")
	public void setFieldValue(final MetafieldId inFieldId, final Object inFieldValue) {
		super.setFieldValue(inFieldId, inFieldValue);
		// Keeps the carrier visit operator in step when the trucking company is set through the
		// generic field path.
		if (RoadField.TVDTLS_TRK_COMPANY.equals(inFieldId)) {
			if (getCvdCv() != null) {
				getCvdCv().setFieldValue(ArgoField.CV_OPERATOR, inFieldValue);
			}
		}
	}

	/**
	 * Returns the BAT number as the secondary key of the carrier.
	 *
	 * @return the BAT number, null if none exists.
	 */
	public String getSecondNaturalKey() {
		return getTvdtlsBatNbr();
	}

	/**
	 * Not applicable to trucks.
	 *
	 * @return always null.
	 */
	public String getCarrierCountryName() {
		return null;
	}

	/**
	 * Not applicable to trucks.
	 *
	 * @return always null.
	 */
	public String getCarrierDocumentationNbr() {
		return null;
	}

	/**
	 * Returns the carrier operator, which is the trucking company.
	 *
	 * @return the trucking company, null if one does not exist.
	 */
	public ScopedBizUnit getCarrierOperator() {

		return getTvdtlsTrkCompany();
	}

	/**
	 * Returns the carrier vehicle id, which is the truck license number.
	 *
	 * @return the truck license number, null if none exists.
	 */
	public String getCarrierVehicleId() {

		return getTvdtlsTruckLicenseNbr();
	}

	/**
	 * report the carrier vehicle name
	 *
	 * @return the carrier vehicle name
	 */
	@Override
    public String getCarrierVehicleName() {
		return getTvdtlsTruckLicenseNbr();
	}

    /**
     * @return the carrier visit id.
     */
    public String getCvdCarrierIdVehicleNameAndFacility() {
        return getCvdCv().getCvId();
    }

	/**
	 * Not applicable to trucks.
	 *
	 * @return always null.
	 */
	@Override
    public String getCarrierIbVoyNbrOrTrainId() {
		return null;
	}

	/**
	 * Returns the voyage number for this line operator and direction or null if not applicable.
	 *
	 * @return always null for trucks.
	 */
	@Nullable
	public String getCarrierLineVoyNbrOrTrainId(ScopedBizUnit inLine, CarrierDirectionEnum inDirection) {
		return null;
	}

	/**
	 * Not applicable to trucks.
	 *
	 * @return always null.
	 */
	public String getCarrierIbVisitCallNbr() {

		return null;
	}

	/**
	 * Not applicable to trucks.
	 *
	 * @return always null.
	 */
	@Override
    public String getCarrierObVoyNbrOrTrainId() {
		return null;
	}

	public String getCarrierObVisitCallNbr() {
		return null;
	}

	/**
	 * Returns the values of 'carrier start work time'.
	 *
	 * @return the truck visit's call up time
	 */
	public Date getCarrierStartWorkTime() {
		return getTvdtlsCallUpTime();
	}

	/**
	 * Returns the values of 'carrier end work time'.
	 *
	 * @return always null for trucks
	 */
	public Date getCarrierEndWorkTime() {
		return null;
	}

	/**
	 * Returns the position slot of an OK visit that has a position, otherwise the carrier visit id.
	 *
	 * @return the carrier' position
	 */
	public String getCarrierVisitPosition() {
		if (hasStatus(TruckVisitStatusEnum.OK) && getTvdtlsPosition() != null) {
			return getTvdtlsPosition().getPosSlot();
		} else {
			return getCvdCv().getCvId(); // no position for truck yet so use visit id
		}
	}

	/**
	 * If there is CarrierVisit to handle for the next facility this method finds (or creates and inits) one to return it. Otherwise if there is no next facility
	 * to handle return null. Note that we do not set this as the next visit here.
	 *
	 * @return next carrier visit, or null.
	 */
	public CarrierVisit findOrCreateNextVisit() {
		CarrierVisit nextCv = null;

		CarrierVisit cv = getCvdCv();
		if (cv.getCvNextFacility() != null) {
			// The next visit reuses this visit's carrier id at the next facility.
			nextCv = CarrierVisit.findOrCreateActiveTruckVisit(cv.getCvNextFacility(), cv.getCvId());
		}

		return nextCv;
	}

	/**
	 * This is a guardian, no further guardian to return
	 *
	 * @return an empty list
	 */
	@SuppressWarnings({"unchecked"})
	public List getGuardians() {
		return Collections.emptyList();
	}

	/**
	 * Returns the lov key name for a given path to guardian.
	 *
	 * @param inPathToGuardian the path to the guardian
	 * @return String the lov key name for a given path to guardian
	 */
	public String getLovKeyNameForPathToGuardian(String inPathToGuardian) {
		return null;
	}

	/**
	 * Returns the lov key name for a given logical entity type.
	 *
	 * @param inLogicalEntityType the logical entity enum
	 * @return String the lov key name for a given logical entity type
	 */
	@Nullable
	public String getLovKeyNameForLogicalEntityType(LogicalEntityEnum inLogicalEntityType) {
		return null;
	}

	/**
	 * Returns a boolean if the implementor wants to skip any event recording
	 *
	 * @return a boolean true/false
	 *
	 */
	public Boolean skipEventRecording() {
		return false;
	}

	/**
	 * Records the specified event against this truck visit.
	 *
	 * @param inEventType type of event to record
	 * @param inAlreadyUpdatedFields  fields to record selected events for
	 * @param inEventNote applies to the manually entered notes associated with the event
	 *
	 * @return the resultant recorded event, null if recording failed.
	 */

	public IEvent recordTruckVisitEvent(
			final IEventType inEventType,
			final FieldChanges inAlreadyUpdatedFields,
			final String inEventNote) {

		// A BizViolation is logged and null is returned, so the caller's change still goes ahead.
		IEvent event = null;
		try {

			ServicesManager srvcMgr = (ServicesManager)Roastery.getBean("servicesManager");
			event = srvcMgr.recordEvent(
					inEventType,
					inEventNote,
					null,
					null,
					this,
					inAlreadyUpdatedFields);

		} catch (BizViolation bv) {
			LOGGER.error("recordTruckVisitEvent: error recording service event: " + bv);
		}

		return event;
	}

	/**
     * @return always null for trucks.
     */
	 public String getCarrierClassId() {
		return null;
	 }

	/**
	 * @return always null for trucks.
	 */
	public String getLloydsId() {
		return null;
	}

	/**
     * @return always null for trucks.
     */
    public String getRadioCallSign() {
		return null;
	}

	/**
	 * @return always null for trucks.
	 */
	public String getCarrierTypeId() {
		return null;
	}

	/**
	 * @return the truck visit's call up time.
	 */
	public Date getCarrierTimeLaborOnBoard() {
		return getTvdtlsCallUpTime();
	}

	public Class getCvdClass() {
		return TruckVisitDetails.class;
	}

	/**
	 * Return the first non-cancelled TruckTransaction it can find where the value of the given transaction field matches the given value.
	 * If there is no match, return null.
	 * @param inTranField That field on the transaction that we want to match...
	 * @param inValue to this.
	 * @return the first TruckTransaction that matches the criteria
	 */
	public TruckTransaction findMatchingTransaction(MetafieldId inTranField, Object inValue) {
		TruckTransaction matchedTran = null;
		if (getTvdtlsTruckTrans() != null) {
			for (Iterator<TruckTransaction> itr = getTvdtlsTruckTrans().iterator(); itr.hasNext() && (matchedTran == null);) {
				TruckTransaction tran = itr.next();
				if (!TranStatusEnum.CANCEL.equals(tran.getTranStatus())) {
					Object value = tran.getFieldValue(inTranField);
					if (value != null) {
						if (value.equals(inValue)) {
							matchedTran = tran;
						}
					} else if (inValue == null){
						// A null inValue matches the first non-cancelled transaction whose field
						// is null.
						matchedTran = tran;
					}
				}
			}
		}
		return matchedTran;
	}

	/**
	 * Determine if this guardian should guard the specified entity type.
	 *
	 * @param inExpectedType the type of descendent.
	 * @return true if this is true, false otherwise.
	 */
	public boolean isCorrectEntityType(LogicalEntityEnum inExpectedType) {
		return LogicalEntityEnum.TV.equals(inExpectedType);
	}

	public void setTruckActionIfWorse(TruckAction inTrkact) {
		setTvdtlsTruckAction(TruckAction.worstOf(inTrkact, getTvdtlsTruckAction()));
	}

	public void setTruckActionIfWorse(TruckActionEnum inBuiltInTrkact) {
		setTvdtlsTruckAction(TruckAction.worstOf(inBuiltInTrkact, getTvdtlsTruckAction()));
	}

	public void setTruckAction(TruckActionEnum inBuiltInTrkact) {
		super.setTvdtlsTruckAction(inBuiltInTrkact != null ? TruckAction.findBuiltInAction(inBuiltInTrkact) : null);
	}

	/**
	 * Determines if the action for this truck matches the given built in action
	 * @param inBuiltInTrkact
	 * @return boolean indicating if there is a match for the built-in action
	 */ 
	public boolean hasTruckAction(TruckActionEnum inBuiltInTrkact) {
		return TruckAction.isBuiltIn(getTvdtlsTruckAction(), inBuiltInTrkact);
	}

	/**
	 * Return the current actions identifier if it has one.
	 *
	 * @return a String representing the current action.
	 */
	public String getTruckActionId() {
		return (getTvdtlsTruckAction() != null) ? getTvdtlsTruckAction().getTrkactId() : null;
	}

	@Override
	public void setTvdtlsStatus(TruckVisitStatusEnum inStatus) {
		super.setTvdtlsStatus(inStatus);
		// - A truck action is kept only while the visit is in trouble
		if (!TruckVisitStatusEnum.TROUBLE.equals(inStatus)) {
			setTruckAction(null);
		}
	}

	@Override
	public void setTvdtlsDriver(TruckDriver inDriver) {
		super.setTvdtlsDriver(inDriver);
		// A null driver leaves the copied card id, license number and name as they were.
		if (inDriver != null) {
			setTvdtlsDriverCardId(inDriver.getDriverCardId());
			setTvdtlsDriverLicenseNbr(inDriver.getDriverLicenseNbr());
			setTvdtlsDriverName(inDriver.getDriverName());
		}
	}

	public void adjustFailureActionForRetryOrTroubleDesk(boolean inAllowRetry, boolean inSendToTrouble, boolean inOpenBarrierOnTrouble) {

		// Actions only get worse, through setTruckActionIfWorse. For a retry or scan-fail action,
		// sending to trouble wins. When no retry is allowed, RETRY_XPS becomes TROUBLE_LANE and
		// other actions get the default failure action. When a retry is allowed, the action stays
		// as it is.
		if (TruckAction.isRetry(getTvdtlsTruckAction()) || hasTruckAction(TruckActionEnum.SCAN_FAIL)) {
			if (inSendToTrouble) {
				setTruckActionIfWorse(TruckActionEnum.TROUBLE_DESK);
			} else if (!inAllowRetry) {
				if (hasTruckAction(TruckActionEnum.RETRY_XPS)) {
					setTruckActionIfWorse(TruckActionEnum.TROUBLE_LANE);
				} else {
					setTruckActionIfWorse(TruckAction.getDefaultFailureAction(inOpenBarrierOnTrouble));
				}
			}
		} else {
			// - Only a truck sent to the trouble lane is escalated to the trouble desk.
			if (hasTruckAction(TruckActionEnum.TROUBLE_LANE)) {
				if (inSendToTrouble) {
					setTruckActionIfWorse(TruckActionEnum.TROUBLE_DESK);
				}
			}
		}
	}

	/**
	 * Grabs the first error message for this visit.
	 */
	public String getTvdtlsFirstErrorMessage() {
		String errMsg = null;

		// Trouble transactions come from a HashSet, so when several have messages, which one wins
		// is not fixed. Only documents for the visit's next stage are read.
		Iterator<TruckTransaction> tranItr = getTroubleTransactions().iterator();
		while (tranItr.hasNext() && !StringUtils.hasLength(errMsg)) {
			Iterator<Document> docItr = Document.findTroubleDocumentsByTransaction(tranItr.next()).iterator();
			while (docItr.hasNext() && !StringUtils.hasLength(errMsg)) {
				Document doc = docItr.next();
				if (doc.getDocStageId().equals(getTvdtlsNextStageId())) {
					// The TreeMap orders messages by primary key, so the scan starts at the lowest
					// key and keeps the first non-empty text.
					Map<Long, DocumentMessage> messages = new TreeMap<Long, DocumentMessage>();
					for (DocumentMessage msg : (Set<DocumentMessage>) doc.getDocMessages()) {
						messages.put(msg.getDocmsgPk(), msg);
					}
					Iterator<DocumentMessage> docmsgItr = messages.values().iterator();
					while (docmsgItr.hasNext() && !StringUtils.hasLength(errMsg)) {
						DocumentMessage docmsg = docmsgItr.next();
						errMsg = docmsg.getDocmsgMsgText();
					}
				}
			}
		}

		//No transaction messages, get message from truck visit doc
		if (!StringUtils.hasLength(errMsg) && hasStatus(TruckVisitStatusEnum.TROUBLE)) {
			Iterator<Document> docItr = Document.findTroubleDocumentsByTruckVisit(this).iterator();
			while (docItr.hasNext() && !StringUtils.hasLength(errMsg)) {
				Document doc = docItr.next();
				if (doc.getDocStageId().equals(getTvdtlsNextStageId())) {
					Map<Long, DocumentMessage> messages = new TreeMap<Long, DocumentMessage>();
					for (DocumentMessage msg : (Set<DocumentMessage>) doc.getDocMessages()) {
						messages.put(msg.getDocmsgPk(), msg);
					}
					Iterator<DocumentMessage> docmsgItr = messages.values().iterator();
					while (docmsgItr.hasNext() && !StringUtils.hasLength(errMsg)) {
						DocumentMessage docmsg = docmsgItr.next();
						errMsg = docmsg.getDocmsgMsgText();
					}
				}
			}
		}
		return errMsg;
	}

	/**
	 * Return the first transaction that is still to be handled.
	 *
	 * @return a reference to the first transaction this would be, or null if none can be found.
	 */
	@Nullable
	public TruckTransaction getNextTransactionToBeHandled() {
		// This is the first transaction in getActiveTransactions order, which is by sequence
		// number when every active transaction has one.
		TruckTransaction nextTran = null;
		Collection<TruckTransaction> transactionsToBeHandled = getTransactionsToBeHandled();
		if (!transactionsToBeHandled.isEmpty()) {
			nextTran = transactionsToBeHandled.iterator().next();
		}
		return nextTran;
	}


	/**
	 * Return the last Handled Transaction...
	 *
	 * @return a reference to the active transaction that was last handled or null if
	 * no active have been handled.
	 */
	@Nullable
	public TruckTransaction getLastHandledTransaction() {
		TruckTransaction lastHandled = null;

		// This keeps the last handled transaction in active-transaction order, which is not
		// necessarily the one handled most recently in time.
		for (TruckTransaction tran : getActiveTransactions()) {
			if (tran.wasHandled()) {
				lastHandled = tran;
			}
		}
		return lastHandled;
	}

	/**
	 * Find the transactions to be handled of a specific subtype.
	 *
	 * @param inSubType is the type of transaction to look for, null for all
	 * @return an empty set if there is nothing to process.
	 */
	public Set<TruckTransaction> getTransactionsToBeHandled(TranSubTypeEnum inSubType) {
		Set<TruckTransaction> transactions = new LinkedHashSet<TruckTransaction>();
		for (TruckTransaction tran : getTransactionsToBeHandled()) {
			if (inSubType == null || inSubType.equals(tran.getTranSubType())) {
				transactions.add(tran);
			}
		}
		return transactions;
	}

	/**
	 * Find the transactions that have not been handled, but should be.
	 *
	 * @return an empty set if there is nothing to process.
	 */
	public Set<TruckTransaction> getTransactionsToBeHandled() {
		return getTransactionsToBeHandled((ArrayList<TransactionClassEnum>)null, false);
	}

	/**
	 *  Get the list of the transactions to be handled at current gate.
	 * 
	 * @return
	 */
	public Set<TruckTransaction> getNextTransactionsToBeHandledAtGate() {
		return getTransactionsToBeHandled((ArrayList<TransactionClassEnum>) null, true);
	}

	/**
	 * Find the transactions that have not been handled, but should be.
	 *
	 * @param inTransactionClass the TransactionClassEnum for the return list.
	 * @return an empty set if there is nothing to process.
	 */
	public Set<TruckTransaction> getTransactionsToBeHandled(TransactionClassEnum inTransactionClass) {
		List<TransactionClassEnum> classes = new ArrayList<TransactionClassEnum>();
		classes.add(inTransactionClass);
		return getTransactionsToBeHandled(classes, false);
	}

	/**
	 * Find (and return a copy) of the in-progress transactions that have not yet been handled, but should be.
	 * TC and UK transactions are never returned.
	 *
	 * @param inTransactionClasses the transaction classes to consider, null means all.
	 * @param inCurrentGateOnly whether to stop at the first transaction whose next gate is not the visit's gate.
	 * @return an empty set of there are no transactions found, not null.
	 * @see #getActiveTransactions()
	 * @see #getTransactionsToBeHandled()
	 */
	public Set<TruckTransaction> getTransactionsToBeHandled(List<TransactionClassEnum> inTransactionClasses, boolean inCurrentGateOnly) {
		boolean stopOnGateChange = false;
		Set<TruckTransaction> transactionsToBeHandled = new LinkedHashSet<TruckTransaction>();

		// Under inCurrentGateOnly, the first transaction bound for another gate ends the scan.
		// That transaction and all later ones are left out, even ones back at this gate.
		for (Iterator<TruckTransaction> itr = getTransactionsInProgress(inTransactionClasses).iterator(); itr.hasNext() && (!stopOnGateChange);) {
			TruckTransaction tran = itr.next();
			if (inCurrentGateOnly && !getTvdtlsGate().equals(tran.getNextGate())) {
				stopOnGateChange = true; // stop if we changed gates
			}

			if (!stopOnGateChange) {

				// - When this parm is set, the transaction is treated as not yet handled
				Object maintainExchangeArea = TransactionParms.getBoundParms().getApplicationParm("SET_EXCHANGE_AREA_IF_NOT_NULL");
				if (maintainExchangeArea != null &&  ((Boolean)maintainExchangeArea)) {
					// This changes the transaction itself, not only the returned set, and it
					// applies to every transaction the loop reaches.
					tran.setTranHandled(null);
				}

				if (!tran.wasHandled() && (!TranSubTypeEnum.TC.equals(tran.getTranSubType()) && !TranSubTypeEnum.UK.equals(tran.getTranSubType()))) {
					transactionsToBeHandled.add(tran);
				}
			}
		}

		return transactionsToBeHandled;
	}

	/**
	 * Get truck visit age in yard in minutes.
	 * @return
	 */
	public Long getTvdtlsAgeInYard() {

		if (TruckVisitStatusEnum.CANCEL.equals(getTvdtlsStatus())) {
			return ZERO;
		}
		// The result is in minutes. Both instants are epoch based, so the time zone does not
		// change it: entered 08:15 and exited 10:45 gives 150. A visit still in the yard is
		// measured up to now.
		Date timeIn = getTvdtlsEnteredYard();
		if (timeIn != null) {
			UserContext threadUserContext = ContextHelper.getThreadUserContext();
			TimeZone userTZ = threadUserContext.getTimeZone();

			Calendar c = Calendar.getInstance(userTZ);
			c.setTime(timeIn);
			long minutesIn = (c.getTime().getTime() / (60 * 1000));

			Date endDate = getTvdtlsExitedYard();
			if (endDate == null) {
				endDate = ArgoUtils.timeNow();
			}
			c.setTime(endDate);
			long minutesEnd = (c.getTime().getTime() / (60 * 1000));
			return minutesEnd - minutesIn;
		}
		return ZERO;
	}


	/**
	 * @param  inFieldChanges to be made
	 */
	@Override
	public void applyFieldChanges(FieldChanges inFieldChanges) {
		RoadBizUtil.removeSyntheticFields(inFieldChanges);
		super.applyFieldChanges(inFieldChanges);
	}

	/**
	 * Return only those transactions which are active.
	 *
	 * @return an empty set if there is nothing to process.
	 */
	public Set<TruckTransaction> getActiveTransactions() {
		return getActiveTransactions((List)null);
	}

	/**
	 * Active transactions that are not complete.
	 *
	 * @return an empty set if there is nothing to process.
     */
	public Set<TruckTransaction> getTransactionsNotStartedOrInProgress() {
		Set<TruckTransaction> notStartedOrInProgress = new LinkedHashSet<TruckTransaction>();
		for (TruckTransaction tran : getActiveTransactions()) {
			if (!tran.isComplete()) {
				notStartedOrInProgress.add(tran);
			}
		}
		return notStartedOrInProgress;
	}

	/**
	 * Active transactions that are started but not complete.
	 *
	 * @return an empty set if there is nothing to process.
	 */
	public Set<TruckTransaction> getTransactionsInProgress() {
		return getTransactionsInProgress((List)null);
	}

	/**
	 * Active transactions of the given class that are started but not complete.
	 *
	 * @param inTransactionClass specifies the type of transaction
	 * @return an empty set if there is nothing to process.
	 */
	public Set<TruckTransaction> getTransactionsInProgress(TransactionClassEnum inTransactionClass) {
		List<TransactionClassEnum> classes = new ArrayList<TransactionClassEnum>();
		classes.add(inTransactionClass);
		return getTransactionsInProgress(classes);
	}

	/**
	 * Active transactions of the given classes that are started but not complete.
	 *
	 * @param inTransactionClasses the transaction classes to consider, null means all
	 * @return an empty set if there is nothing to process.
	 */
	public Set<TruckTransaction> getTransactionsInProgress(List<TransactionClassEnum> inTransactionClasses) {
		Set<TruckTransaction> inProgress = new LinkedHashSet<TruckTransaction>();
		for (TruckTransaction tran : getActiveTransactions(inTransactionClasses)) {
			if (tran.isStarted() && !tran.isComplete()) {
				inProgress.add(tran);
			}
		}
		return inProgress;
	}

	/**
	 * Get all the active transactions where the transaction class is the passed in value.
	 *
	 * @param inTransactionClass specifies the type of the transaction
	 * @return an empty set if there is nothing to process.
    */
	public Set<TruckTransaction> getActiveTransactions(TransactionClassEnum inTransactionClass) {
		List<TransactionClassEnum> classes = new ArrayList<TransactionClassEnum>();
		classes.add(inTransactionClass);
		return getActiveTransactions(classes);
	}

	/**
	 * Returns the in-progress transactions of the given subtype, or all of them if the subtype is null.
	 *
	 * @see #getTransactionsInProgress()
	 */
	public Set<TruckTransaction> getTransactionInProgress(TranSubTypeEnum inSubType) {
		Set<TruckTransaction> transactions = new LinkedHashSet<TruckTransaction>();
		for (TruckTransaction tran : getTransactionsInProgress()) {
			if (inSubType == null || inSubType.equals(tran.getTranSubType())) {
				transactions.add(tran);
			}
		}
		return transactions;
	}

	/**
	 * Returns the active transactions of the given classes. Transactions are ordered by sequence number if every returned transaction has one.
	 * Note if you use null on list, you effectively call getActiveTransactions().
	 *
	 * @param inTransactionClasses is a list of the types we want to process
	 * @see #getTransactionsToBeHandled(List, boolean)
	 */
	public Set<TruckTransaction> getActiveTransactions(List<TransactionClassEnum> inTransactionClasses) {
		Set<TruckTransaction> actives = new LinkedHashSet<TruckTransaction>();

		if (getTvdtlsTruckTrans() != null) {
			boolean canSequence = true;
			Set<Integer> usedSeqNbrs = new HashSet<Integer>();
			for (TruckTransaction tran : (Set<TruckTransaction>) getTvdtlsTruckTrans()) {
				TransactionClassEnum tranClass = TransactionTypeUtil.getTransactionClass(tran.getTranSubType());

				if (tran.isActive() && (inTransactionClasses == null || inTransactionClasses.contains(tranClass))) {
					actives.add(tran);
					if (tran.getTranSeqNbr() == null) {          // any missing sequence prevents
						canSequence = false;
					} else {
						usedSeqNbrs.add(tran.getTranSeqNbr());
					}
				}
			}

			// Reordering happens only when every selected active transaction has a sequence
			// number. A single missing one leaves the iteration order of the backing set.
			if (canSequence) {
				Map<Long, TruckTransaction> activesSorted = new TreeMap<Long, TruckTransaction>();
				for (TruckTransaction tran : actives) {
					// Keys are the sequence number times 1000, which leaves room for duplicates:
					// sequence numbers 1, 2, 2 give keys 1000, 2000, 2001. Transactions sharing a
					// sequence number keep the iteration order of the backing set.
					Long seqKey = new Long(tran.getTranSeqNbr()) * 1000;
					while (activesSorted.containsKey(seqKey)) {
						seqKey++;  // - failed to find a unique slot by just multiplying, just keep going till we do
					}
					activesSorted.put(seqKey, tran);
				}

				actives.clear();
				actives.addAll(activesSorted.values());
			}
		}
		return actives;
	}

	/**
	 * Return only those transactions which are active and have not been completed.
	 *
	 * @return an empty set if there is nothing to process.
	 */
	public Set<TruckTransaction> getTransactionsToBeClosed() {
		Set<TruckTransaction> toClose = new HashSet<TruckTransaction>();

		if (getTvdtlsTruckTrans() != null) {
			for (TruckTransaction tran : (Set<TruckTransaction>) getTvdtlsTruckTrans()) {
				// Returned in HashSet order, so there is no sequence ordering.
				if (tran.isActive() && (!tran.isComplete())) {
					toClose.add(tran);
				}
			}
		}
		return toClose;
	}

	/**
	 * @param inStage Stage to filter by
	 * @param inExchangeAreaId area to filter by
	 */
	public Set<TruckTransaction> getNextTransactionsForStageAndExchangeArea(CachedGateStage inStage, String inExchangeAreaId) {
		List<CachedGateStage> stages = new ArrayList<CachedGateStage>();
		stages.add(inStage);
		return getNextTransactionsForStagesAndExchangeArea(stages, inExchangeAreaId);
	}

	/**
	 * Extracts the next run of active transactions for a particular exchange area whose next stage is one of the given stages.
	 *
	 * @param inStages The stages that we want to list out transactions from
	 * @param inExchangeAreaId the exchange area to filter by, or null for any transaction with an exchange area.
	 */
	public Set<TruckTransaction> getNextTransactionsForStagesAndExchangeArea(List<CachedGateStage> inStages, String inExchangeAreaId) {
		// This returns the first contiguous run for the area, in active-transaction order. With
		// areas A, A, B, A and id A, only the first two are returned. Transactions at other stages
		// do not break the run.
		Set<TruckTransaction> transactions = new LinkedHashSet<TruckTransaction>();
		boolean areaStarted = false;
		boolean areaFinished = false;

		for (Iterator<TruckTransaction> itr = getActiveTransactions().iterator(); itr.hasNext() && !areaFinished;) {
			TruckTransaction tran = itr.next();
			// With a null area id, only transactions that have an area are taken, and the run
			// never ends. All such transactions at the given stages are returned.
			if (tran.hasNextStageIn(inStages) && (inExchangeAreaId == null || tran.getTranExchangeAreaId() != null)) {
				if (inExchangeAreaId != null && !inExchangeAreaId.equals(tran.getTranExchangeAreaId())) {
					if (areaStarted) {
						areaFinished = true;
					}
					//else keep looking
				} else {
					areaStarted = true;
				}
				if (areaStarted && !areaFinished) {
					transactions.add(tran);
				}
			}
		}

		return transactions;
	}

	/**
	 * Extracts the next run of active transactions for a particular exchange area whose next stage is the given stage.
	 *
	 * @param inStage The stage that we want to list out transactions from
	 * @param inExchangeAreaId the exchange area to filter by, or null for any.
	 * @see #getActiveTransactions()
	 */
	public Set<TruckTransaction> getNextTransactionsForStagesAndExchangeArea(CachedGateStage inStage, String inExchangeAreaId) {
		Set<TruckTransaction> transactions = new LinkedHashSet<TruckTransaction>();
		boolean areaStarted = false;
		boolean areaFinished = false;

		for (Iterator<TruckTransaction> itr = getActiveTransactions().iterator(); itr.hasNext() && !areaFinished;) {
			TruckTransaction tran = itr.next();
			// Unlike the list variant, a null area id here also takes transactions without an
			// exchange area.
			if (tran.hasNextStage(inStage)) {
				if (inExchangeAreaId != null && !inExchangeAreaId.equals(tran.getTranExchangeAreaId())) {
					if (areaStarted) {
						areaFinished = true;
					}
					//else keep looking
				} else {
					areaStarted = true;
				}
				if (areaStarted && !areaFinished) {
					transactions.add(tran);
				}
			}
		}

		return transactions;
	}

	/**
	 * Get the appointed exchange lane of the next transaction for the given stage and exchange area.
	 */
	public ExchangeLane getTvdtlsNextTransactionAppointedExchangeLane(CachedGateStage inStage, String inExchangeAreaId) {
		ExchangeLane nextAppointedExchangeLane = null;
		Set<TruckTransaction> allTVUncompletedYardTransactions = this.getNextTransactionsForStagesAndExchangeArea(inStage, inExchangeAreaId);

		Iterator<TruckTransaction> itr = allTVUncompletedYardTransactions.iterator();

		TruckTransaction nextTransaction = itr.hasNext() ? itr.next() : null;

		nextAppointedExchangeLane = (nextTransaction != null ? nextTransaction.getTranAppointedExchangeLane() : null);

		return nextAppointedExchangeLane;
	}

	/**
	 * Get the chassis of the next transaction for the given stage and exchange area.
	 */
	@Nullable
	public Chassis getTvdtlsNextTransactionChassis(CachedGateStage inStage, String inExchangeAreaId) {
		Chassis nextTransactionChassis = null;
		Set<TruckTransaction> allTVUncompletedYardTransactions = this.getNextTransactionsForStagesAndExchangeArea(inStage, inExchangeAreaId);

		Iterator<TruckTransaction> itr = allTVUncompletedYardTransactions.iterator();

		TruckTransaction nextTransaction = itr.hasNext() ? itr.next() : null;

		nextTransactionChassis = (nextTransaction != null ? nextTransaction.getTranChassis() : null);

		return nextTransactionChassis;
	}
	/**
	 * Checks if the truck visit has any completed transaction.
	 *
	 * @return true if at least one completed transaction exists; false otherwise.
	 */
	public Boolean hasCompletedTransaction() {
		Boolean completed = 	 Boolean.FALSE;
		if (getTvdtlsTruckTrans() != null) {
			for (TruckTransaction tran : (Set<TruckTransaction>) getTvdtlsTruckTrans()) {
				if (TranStatusEnum.COMPLETE.equals(tran.getTranStatus())) {
					completed = Boolean.TRUE;
					break;
				}
			}
		}
		return completed;
	}

	/**
	 * Check if there is any transaction with a pending status (OK, TROUBLE, RETURNING or INCOMPLETE).
	 *
	 * @return true if this truck visit has a transaction with a pending status.
	 */
	public Boolean hasPendingTransaction() {
		Boolean pending = Boolean.FALSE;
		if (getTvdtlsTruckTrans() != null) {
			for (TruckTransaction tran : (Set<TruckTransaction>) getTvdtlsTruckTrans()) {
				if (TranStatusEnum.OK.equals(tran.getTranStatus())
						|| TranStatusEnum.TROUBLE.equals(tran.getTranStatus())
						|| TranStatusEnum.RETURNING.equals(tran.getTranStatus())
						|| TranStatusEnum.INCOMPLETE.equals(tran.getTranStatus())) {
					pending = Boolean.TRUE;
					break;
				}
			}
		}
		return pending;
	}

	/**
	 * Check if there is any in-progress transaction at the visit's gate whose next stage is not after the given stage.
	 *
	 * @param inStageId Stage to filter by
	 * @return true if this truck visit has such a pending transaction.
	 */
	public boolean hasPendingTransaction(String inStageId) {
		Boolean pending = Boolean.FALSE;
		boolean hasGateChanged = false;
		for (Iterator<TruckTransaction> itr = getTransactionsInProgress().iterator(); itr.hasNext() && !hasGateChanged;) {
			TruckTransaction tran = itr.next();
			// A transaction with no next gate counts as being at the visit's gate. The scan stops
			// at the first transaction bound for another gate.
			if (tran.getTranNextGate() != null && !getTvdtlsGate().equals(tran.getTranNextGate())) {
				hasGateChanged = true;
			} else {

				//if there is a next stage, and the next stage comes after the given stage, return false, no pending transaction.
				if (tran.getTranNextStageId() != null && !getGateConfiguration().isStageAfter(tran.getTranNextStageId(), inStageId)) {
					// A transaction is pending when its next stage is at or before inStageId.
					pending = true;
					break;
				}
			}
		}

		return pending;
	}

	/**
	 * Returns a set of all the transactions with trouble.
	 *
	 * @return an empty set if none found, not null.
	 * @see TruckTransaction#hasTrouble()
	 */
	public Set<TruckTransaction> getTroubleTransactions() {
		Set<TruckTransaction> troubleTransactions = new HashSet<TruckTransaction>();
		if (getTvdtlsTruckTrans() != null) {
			for (TruckTransaction tran : (Set<TruckTransaction>) getTvdtlsTruckTrans()) {
				if (tran.hasTrouble()) {
					troubleTransactions.add(tran);
				}
			}
		}
		return troubleTransactions;
	}

	/**
	 * Number of active transactions.
	 *
	 * @return the number of active transactions.
	 */
	public int getActiveTransactionCount() {
		return getActiveTransactions().size();
	}

	/**
	 * Number of transactions that have been handled (started) but are not finished.
	 *
	 * @return the number of non-finished transactions.
	 */
	public int getTransactionsInProgressCount() {
		return getTransactionsInProgress().size();
	}

	/**
	 * Maintains the status of this visit based on the status of its transactions:
	 * TROUBLE with the worst transaction truck action if any transaction has trouble, OK otherwise.
	 */
	public void maintainStatus() {
		if (isActiveOrComplete() && !hasTruckVisitTrouble()) {
			// Setting OK first clears the truck action, so the worst action is rebuilt from the
			// current trouble transactions only. Visits flagged with visit-level trouble, or that
			// are cancelled or closed, are left unchanged.
			setTvdtlsStatus(TruckVisitStatusEnum.OK);
			for (TruckTransaction tran : getActiveTransactions()) {
				if (tran.hasTrouble()) {
					setTvdtlsStatus(TruckVisitStatusEnum.TROUBLE);
					setTruckActionIfWorse(tran.getTranTruckAction());
				}
			}
		}
	}

	/**
	 * Returns the set of 'used' (active) appointment numbers.
	 * @return a set, possibly empty but never null, of all active appointment numbers.
	 */
	public Set<Long> getUsedAppointmentNbrs() {
		Set<Long> usedAppointmentNbrs = new HashSet<Long>();
		for (TruckTransaction tran : getActiveTransactions()) {
			if (tran.getTranAppointmentNbr() != null) {
				usedAppointmentNbrs.add(Long.valueOf(tran.getTranAppointmentNbr()));
			}
		}
		return usedAppointmentNbrs;
	}

	/**
	 * Get truck license on the visit. Could be null if one has not been entered yet. 
	 * @return
	 */
	public String getTruckLicenseNbr() {
		return getTvdtlsTruckLicenseNbr();
	}

	/**
	 * Get truck bat number from the visit.
	 * @return
	 */
	public String getTruckBatNbr() {
		return getTvdtlsBatNbr();
	}

	/**
	 * Get exchange lane of the visit. Could be null if one has not been assigned yet. 
	 * @return
	 */
	public ExchangeLane getTruckExchangeLane() {
		return getTvdtlsExchangeLane();
	}

	/**
	 * Determines whether any of the transactions on the truck visit are closed.
	 * @return true if there is at least one closed transaction, false otherwise.
	 */
	public boolean hasClosedTransaction() {
		Boolean closed = Boolean.FALSE;
		if (getTvdtlsTruckTrans() != null) {
			for (TruckTransaction tran : (Set<TruckTransaction>) getTvdtlsTruckTrans()) {
				if (TranStatusEnum.CLOSED.equals(tran.getTranStatus())) {
					closed = Boolean.TRUE;
					break;
				}
			}
		}
		return closed;
	}

	/**
	 * Determines whether any of the transactions on the truck visit are cancelled.
	 *
	 * @return true if there is at least one cancelled transaction, false otherwise.
	 */
	public boolean hasCancelTransaction() {
		Boolean cancel = Boolean.FALSE;
		if (getTvdtlsTruckTrans() != null) {
			for (TruckTransaction tran : (Set<TruckTransaction>) getTvdtlsTruckTrans()) {
				if (TranStatusEnum.CANCEL.equals(tran.getTranStatus())) {
					cancel = Boolean.TRUE;
					break;
				}
			}
		}
		return cancel;
	}

	/**
	 * Checks if the truck visit details has one transaction alone.
	 *
	 * @return true if there is one transaction; false otherwise.
	 */
	public boolean hasOneTransaction() {
		return getTvdtlsTruckTrans() != null && getTvdtlsTruckTrans().size() == 1;
	}

	public boolean hasOneCancelTransaction() {
		return hasOneTransaction() && TranStatusEnum.CANCEL.equals(((TruckTransaction) getTvdtlsTruckTrans().iterator().next()).getTranStatus());
	}

	/**
	 * Determine whether this truck visit details satisfies the user defined predicate.
	 *
	 * @param inFilter is the saved query to be checked
	 * @return isSatisfied, true if there is no filter
	 * @see SavedPredicate#getExecutablePredicate()
	 */
	public boolean matches(ISavedQuery inFilter) {
		boolean matches = true;
		if (inFilter != null) {
			ValueHolder predicateVao = inFilter.getQueryPredicateVao();
			matches = new SavedPredicate(predicateVao).getExecutablePredicate().isSatisfiedBy(this);
		}
		return matches;
	}

	/**
	 * Sets the next stage on the visit determined from the transactions.
	 */
	public void setNextStageIdFromTransactions(CachedGateStage inCurrentStage) {
		setTvdtlsNextStageId(getNextStageIdFromTransactions(inCurrentStage));
	}

	/**
	 * Returns the next stage id from the in-progress transactions at the next gate, or the current stage's
	 * next stage for no transactions if none are in progress.
	 * @return the stage Id or null if none.
	 */
	@Nullable
	public String getNextStageIdFromTransactions(CachedGateStage inCurrentStage) {
		String nextStageId = null;
		if (getTransactionsInProgressCount() > 0) {
			Gate gate = getNextGateFromTransactions();
			CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(gate, isInternal(), true);
			boolean gateHasChanged = false;
			for (Iterator<TruckTransaction> itr = getTransactionsInProgress().iterator(); itr.hasNext() && !gateHasChanged;) {
				TruckTransaction tran = itr.next();
				if (gate.equals(tran.getNextGate())) {
					// This keeps the earliest next stage at that gate. A candidate replaces the
					// current pick when the pick comes after it.
					if (nextStageId == null || config.isStageAfter(nextStageId, tran.getTranNextStageId())) {
						nextStageId = tran.getTranNextStageId();
					}
				} else {
					// The scan stops at the first transaction for another gate.
					gateHasChanged = true;
				}
			}
		} else {
			// check with empty stage
			String nextStageIfNoTransactions = inCurrentStage.getNextStageIdNoTran();
			// An empty no-transaction stage id is stored as null.
			nextStageId = StringUtils.hasLength(nextStageIfNoTransactions) ? nextStageIfNoTransactions : null;
		}

		return nextStageId;
	}

	/**
	 * Return the next gate of the in-progress transactions if they all agree, otherwise that of the first one;
	 * the visit's gate if none are in progress.
	 *
	 * @return the next gate
	 */
	public Gate getNextGateFromTransactions() {
		Gate nextGate;
		if (getTransactionsInProgressCount() > 0) {
			Set<Gate> transactionGates = new HashSet<Gate>();
			for (TruckTransaction tran : getTransactionsInProgress()) {
				transactionGates.add(tran.getNextGate());
			}
			// When the gates disagree, the first in-progress transaction wins. That is the lowest
			// sequence number when all active transactions have one.
			if (transactionGates.size() == 1) {
				nextGate = transactionGates.iterator().next();
			} else {
				// perhaps not the best, but for now just take the first one
				nextGate = (getTransactionsInProgress().iterator().next()).getNextGate();
			}
		} else {
			nextGate = getTvdtlsGate();
		}
		return nextGate;
	}

	/**
	 * Returns the truck license number followed by the creation time.
	 */
	public String getIdentifierText() {
		// The text is the license followed by the creation time in the user's time zone, for
		// example "ABC123 03/14 09:05". A missing license prints as null.
		SimpleDateFormat dfShortDateTime = new SimpleDateFormat("MM/dd HH:mm");
		dfShortDateTime.setTimeZone(ContextHelper.getThreadUserContext().getTimeZone());
		String startTime = dfShortDateTime.format(getTvdtlsCreated());
		String truckIdentifier = getTvdtlsTruckLicenseNbr();
		return (truckIdentifier + " " + startTime);
	}

	/**
	 * Checks that the truck visit is in the correct status and no transactions are in progress.
	 *
	 * @param inShowErrors whether the errors should be thrown.
	 * @return true if the visit can be closed.
	 */
	private boolean canClose(boolean inShowErrors) {
		boolean okToClose = true;
		// With inShowErrors this throws, and without it returns false.
		if ((hasStatus(TruckVisitStatusEnum.CLOSED) || hasStatus(TruckVisitStatusEnum.CANCEL) || hasStatus(TruckVisitStatusEnum.COMPLETE))) {
			okToClose = false;
			if (inShowErrors) {
				throw BizFailure.create(RoadPropertyKeys.GATE__TV_STATUS_ALREADY, null, getIdentifierText(), getTvdtlsStatus().getKey());
			}

		} else {
			StringBuilder tranNbrs = new StringBuilder("");
			String comma = null;
			boolean hasTransactionsInProgress = false;

			for (TruckTransaction tran : getTransactionsInProgress()) {
				hasTransactionsInProgress = true;
				if (comma != null) {
					tranNbrs.append(comma);
				} else {
					comma = ",";
				}
				// Transaction numbers are joined with commas, for example 101,102.
				tranNbrs.append(tran.getTranNbr());
			}

			if (hasTransactionsInProgress) {
				okToClose = false;
				if (inShowErrors) {
					throw BizFailure.create(RoadPropertyKeys.GATE__TRUCK_VISIT_HAS_TRANSACTIONS_IN_PROGRESS_CANNOT_CLOSE, null, tranNbrs.toString());
				}
			}
		}
		return okToClose;
	}

	/**
	 * Closes the truck visit, if it is not already inactive and has no transactions in progress.
	 *
	 * @exception BizViolation when the close interceptor rejects the close.
	 */
	public void close() throws BizViolation {
		close(true);
	}

	/**
	 * Closes the truck visit, if it is not already inactive and has no transactions in progress.
	 *
	 * @param inShowErrors whether errors are thrown or silently ignored.
	 * @exception BizViolation when the close interceptor rejects the close.
	 */
	public void close(boolean inShowErrors) throws BizViolation {

		ETruckVisitActionInterceptor closeInterceptor = (ETruckVisitActionInterceptor) ArgoExtensionUtils.getExtension(ContextHelper.getThreadUserContext(), "TruckVisitCloseInterceptor", RoadExtensionTypes.TRUCK_VISIT_ACTION_INTERCEPTOR);
		// With inShowErrors false, an interceptor veto is ignored and the close goes ahead.
		if (closeInterceptor != null) {
			try {
				closeInterceptor.preExecute(this);
			} catch (BizViolation bve) {
				if (inShowErrors) {
					throw bve;
				}
			} catch(BizFailure bfe) {
				if (inShowErrors) {
					throw bfe;
				}
			}
		}
		

		// With inShowErrors false, a visit that cannot be closed is left unchanged and nothing is
		// thrown.
		if (canClose(inShowErrors)) {
			Set<CarrierVisitPhaseEnum> noUpdateVisitPhases = new HashSet<>();
			noUpdateVisitPhases.add(CarrierVisitPhaseEnum.ARCHIVED);
			noUpdateVisitPhases.add(CarrierVisitPhaseEnum.CANCELED);
			noUpdateVisitPhases.add(CarrierVisitPhaseEnum.CLOSED);
			// move the carrier visit to departed unless it is archived, cancelled or closed
			if (!noUpdateVisitPhases.contains(getCvdCv().getCvVisitPhase())) {
				getCvdCv().skipToPhase(CarrierVisitPhaseEnum.DEPARTED);
			}
			// The status is COMPLETE if any transaction completed and CLOSED otherwise. Either one
			// clears the truck action.
			setTvdtlsStatus(hasCompletedTransaction()?TruckVisitStatusEnum.COMPLETE:TruckVisitStatusEnum.CLOSED);
			getLaneManager().clearTruckFromLanes(this, null);
		}
	}

	/**
	 * Closes or cancels all open transactions of the truck visit and then closes the visit, without throwing errors.
	 */
	public void autoClose() {

		// Each open transaction gets the mildest ending that works. Through or handled ones are
		// closed. An unhandled receival whose unit is in the yard is closed, other unhandled ones
		// are cancelled, and a failed cancel falls back to a close. Every BizViolation is
		// swallowed so one failure cannot stop the rest.
		Set<TruckTransaction> tranList =  getTransactionsToBeClosed();
		for (TruckTransaction tran : tranList) {
			if (tran.isThrough()) {
				try {
					tran.close(false);
					tran.setTranWasAutoClosed(true);
				} catch (BizViolation violation) {
				}
			} else if (tran.wasHandled()) {
				try {
					tran.close(false);
					tran.setTranWasAutoClosed(true);
				} catch (BizViolation violation) {
				}
			} else {
				try {

					RoadManager rm = (RoadManager)Roastery.getBean("roadManager");

					// - Unhandled receivals whose unit is already in the yard are closed, the others are cancelled
					boolean hasUnitInYard = tran.getTranUfv() != null && tran.isReceival() && UfvTransitStateEnum.S40_YARD.equals(tran.getTranUfv().getUfvTransitState());
					if (hasUnitInYard) {
						tran.close(false);
					} else {
						rm.cancelTruckTransaction(tran);
					}

					tran.setTranWasAutoClosed(true);
				} catch (BizViolation bve) {
					try {
						// - Even if the cancellation has had a problem, we don't want to leave this
						// - transaction in an open state.
						tran.close(false);
						tran.setTranWasAutoClosed(true);
					} catch (BizViolation violation) {

					}
				}
			}
		}

		try {
			// close(false) ignores interceptor vetoes and does not throw when the visit cannot be
			// closed.
			close(false);
			setTvdtlsWasAutoClosed(true);
		} catch (BizViolation violation) {
		}
	}

	/**
	 * Retrieve the pending jobs for a specific stage and exchange area.
	 *
	 * @param inStage the stage we are looking for
	 * @param inExchangeAreaId the exchange area id we are looking for
	 * @return a set of the transactions, or when not of interest, a empty set, but never null.
	 */
	public Set<TruckTransaction> getPendingJobsForStage(CachedGateStage inStage, String inExchangeAreaId) {
		List<CachedGateStage> stages = new ArrayList<CachedGateStage>();
		stages.add(inStage);
		return getPendingJobsForStages(stages, inExchangeAreaId);
	}

	/**
	 * Fetch the next transactions for the stages and exchange area which are handled by XPS.
	 *
	 * @param inStages the stages we are looking for.
	 * @param inExchangeAreaId the exchange area id we are looking for
	 *
	 * @return a set of transactions for jobs which xps will handle, the set will be empty if there are none of interest.
	 */
	public Set<TruckTransaction> getPendingJobsForStages(List<CachedGateStage> inStages, String inExchangeAreaId) {
		Set<TruckTransaction> transactions = new LinkedHashSet<TruckTransaction>();

		for (TruckTransaction tran : getNextTransactionsForStagesAndExchangeArea(inStages, inExchangeAreaId)) {
			if (TransactionTypeUtil.isHandledByXps(tran.getTranSubType())) {
				transactions.add(tran);
			}
		}

		return transactions;
	}

	@Nullable
	public String getTvdtlsNextExchangeAreaId() {
		return getTvdtlsNextExchangeArea() != null ? getTvdtlsNextExchangeArea().getXchareaId() : null;
	}

	/**
	 * Sets the next exchange area to that of the next transaction to be handled, then updates the area statistics
	 * through the groovy interceptor if present, otherwise through the default adaptor.
	 */
	public void maintainExchangeArea() {
		ExchangeArea area = null;
		TruckTransaction nextUnhandledTran = getNextTransactionToBeHandled();
		String exchangeAreaId = nextUnhandledTran != null ? nextUnhandledTran.getTranExchangeAreaId() : null;

		if (StringUtils.hasLength(exchangeAreaId)) {
			area = ExchangeArea.findById(exchangeAreaId);
			// An area id that does not resolve fails before the visit's next area is changed.
			if (area == null) {
				throw BizFailure.create(RoadPropertyKeys.GATE__UNDEFINED_EXCHANGE_AREA_ID, null, exchangeAreaId);
			}
		}
		// This is null when nothing is left to handle or the next transaction has no area, which
		// clears the next area.
		setTvdtlsNextExchangeArea(area);

        String groovyClass = _maintainAreaStatsInterceptor;
        String groovy = ArgoGroovyUtils.getGroovyScript(groovyClass);
        // A MaintainAreaStatsInterceptor groovy script replaces the default adaptor. A
        // BizViolation from the script is printed and not rethrown.
        if (groovy != null) {
            try {
                Map<Object, Object> args = new HashMap<>();
                args.put("TruckVisitDetails", this);
                args.put(RoadField.TVDTLS_NEXT_EXCHANGE_AREA, area);
                CustomGroovyInvoker.invokeCustomGroovy(groovy, new Class[]{Map.class},
                        new Object[]{args},
                        groovyClass, _executeMethod);
            } catch(BizViolation inBizViolation) {
                inBizViolation.printStackTrace();
            }
        } else {
            LOGGER.info("Could not find groovy " + groovyClass);
            MaintainAreaStats.getAdaptor().execute(this);
        }

    }

	/**
	 * Determines whether the exchange area has changed and perhaps a lane adjustment should be made.
	 *
	 * @return true if there was an exchange area, no longer is one. Or, if the exchange areas are not equal.
	 */
	public boolean hasExchangeAreaChanged() {
		TruckTransaction lastTran = getLastHandledTransaction();
		TruckTransaction nextTran = getNextTransactionToBeHandled();

		String lastExchangeAreaId = lastTran != null ? lastTran.getTranExchangeAreaId() : null;
		String nextExchangeAreaId = nextTran != null ? nextTran.getTranExchangeAreaId() : null;

		if (lastTran == null) { // nothing handled yet
			return false;
		}
		if (nextTran == null) { // stage change, or done.
			return true;
		} else if (nextExchangeAreaId != null) {
			return !nextExchangeAreaId.equals(lastExchangeAreaId);
		} else {
			return lastExchangeAreaId != null;
		}
	}

	/**
	 * Return truth iff the status argument is equal to the current state.
	 * @param inStatus is the status sought for comparison to those already on the visit.
	 * @return trues if equal, false otherwise
	 */
	public boolean hasStatus(TruckVisitStatusEnum inStatus) {
		// inStatus must not be null.
		return inStatus.equals(getTvdtlsStatus());
	}

	/**
	 * Sets the entry, exchange or exit lane of the visit depending on the stage, and occupies the lane with this visit if it is free.
	 *
	 * @param inGate the gate of the lane
	 * @param inStage current truck visit stage, null for the entry lane
	 * @param inLaneId the id of the lane
	 */
	public void updateTvdtlsLane(Gate inGate, CachedGateStage inStage, String inLaneId) {
		Lane lane = null;
		if (StringUtils.hasLength(inLaneId)) {
			// A null stage means the entry lane. A stage that is neither yard, in nor out leaves
			// lane null, and nothing changes.
			if (inStage == null) {
				lane = GateLane.findIngateLaneById(inLaneId, inGate, true);
				setTvdtlsEntryLane((GateLane)lane);
			} else if (inStage.isYard()) {
				lane = ExchangeLane.findByIdRequired(inLaneId);
				setTvdtlsExchangeLane((ExchangeLane)lane);
			} else if (inStage.isInStage()) {
				lane = GateLane.findIngateLaneById(inLaneId, inGate, true);
				setTvdtlsEntryLane((GateLane)lane);
			} else if (inStage.isOutStage()) {
				lane = GateLane.findOutgateLaneById(inLaneId, inGate, true);
				setTvdtlsExitLane((GateLane)lane);
			}
		}

		// Occupy the lane only if it is free and the visit is not complete.
		if (lane != null && lane.getLaneCarrierVisit() == null && !TruckVisitStatusEnum.COMPLETE.equals(getTvdtlsStatus())) {
			getLaneManager().maintainLaneTruckVisit(lane, this);
		}
	}



	/**
	 * Updates the truck license number with the passed value, along with the truck and, if configured, the carrier visit id.
	 *
	 * @exception com.talbero.framework.util.BizFailure if the truck license number is already used by an active visit.
	 */
	public void updateTvdtlsTruckLicenseNbr(String inTruckLicenseNbr) {
		// Throws if any active visit at this facility already carries the number.
		if (!findTVActiveByTruckLicenseNbr(inTruckLicenseNbr).isEmpty()) {
			throw BizFailure.create(RoadPropertyKeys.GATE__ACTIVE_TV_EXISTS_FOR_ID, null, inTruckLicenseNbr);
		}
		setTvdtlsTruckLicenseNbr(inTruckLicenseNbr);
		Truck truck = Truck.findTruckByLicNbr(inTruckLicenseNbr);
		setTvdtlsTruck(truck);
		if (getCvdCv() != null) {
			if (RoadConfig.TRUCK_VISIT_DETAIL_TO_USE_AS_CARRIER_VISIT_ID.isSetTo("TRUCK_LICENSE", ContextHelper.getThreadUserContext())) {
				getCvdCv().updateCvId(inTruckLicenseNbr);
			} else {
				// Without a configured source, the carrier visit id follows this precedence: truck
				// id, truck license, BAT number, driver card id. A lower one becomes the id only
				// while all higher ones are null.
				if (getTvdtlsTruckId() == null) {
					getCvdCv().updateCvId(inTruckLicenseNbr);
				}
			}
		}
	}
     /**
     * Updates the tvdtlsTruckId value with the given value
     * @param inTruckId the new value for the truckId.
     */
	public void updateTvdtlsTruckId(String inTruckId) {

		// Uniqueness is checked among active visits of the visit's trucking company when one is
		// set, otherwise across all companies. The truck is looked up the same way.
		Long truckCGkey = null;
		if (getTvdtlsTrkCompany() != null) {
			truckCGkey = getTvdtlsTrkCompany().getBzuGkey();
		}

		// Check if the truck id is already used by an active visit
		if (findTruckVisitByTruckIdAndTruckingCompany(inTruckId, truckCGkey, ACTIVE_VISITS) != null) {
			throw BizFailure.create(RoadPropertyKeys.GATE__ACTIVE_TV_EXISTS_FOR_ID, null, inTruckId,
					getTvdtlsTrkCompany() != null ? getTvdtlsTrkCompany().getBzuId() : null);
		}
		setTvdtlsTruckId(inTruckId);
		Truck truck = Truck.findTruckByIdAndTruckingCompany(inTruckId, getTvdtlsTrkCompany());
		setTvdtlsTruck(truck);
		if (getCvdCv() != null) {
			if (RoadConfig.TRUCK_VISIT_DETAIL_TO_USE_AS_CARRIER_VISIT_ID.isSetTo("TRUCK_ID", ContextHelper.getThreadUserContext())) {
				getCvdCv().updateCvId(inTruckId);
			} else {
				getCvdCv().updateCvId(inTruckId);
			}
		}
	}

    /**
     * Updates the trucking company with the passed value. Done this way so the update works when it goes from NULL to
     * a valid value. This also maintains the carrier operator.
     * @param inTruckingCompany the new value.
     */
	public void updateTvdtlsTrkCompany(TruckingCompany inTruckingCompany) {
		setTvdtlsTrkCompany(inTruckingCompany);
		if (getCvdCv() != null) {
			getCvdCv().updateCvOperator(inTruckingCompany);
		}
		// A null company leaves the stored trucking company id unchanged.
		if (inTruckingCompany != null) {
			setTvdtlsTruckingCoId(inTruckingCompany.getBzuId());
		}
	}

	/**
	 * Updates the tvdtlsDriverCardId value with the given value
	 * @param inDriverCardId the new value for the driverCardId.
	 */
	public void updateTvdtlsDriverCardId(String inDriverCardId) {
		if (!findTVActiveByDriverCardId(inDriverCardId).isEmpty()) {
			throw BizFailure.create(RoadPropertyKeys.GATE__ACTIVE_TV_EXISTS_FOR_ID, null, inDriverCardId);
		}
		setTvdtlsDriverCardId(inDriverCardId);
		TruckDriver driver = TruckDriver.findDriverByCardId(inDriverCardId);
		setTvdtlsDriver(driver);
		if (getCvdCv() != null) {
			if (RoadConfig.TRUCK_VISIT_DETAIL_TO_USE_AS_CARRIER_VISIT_ID.isSetTo("DRIVER_CARD_ID", ContextHelper.getThreadUserContext())) {
				getCvdCv().updateCvId(inDriverCardId);
			} else {
				if (getTvdtlsTruckId() == null && getTvdtlsTruckLicenseNbr() == null && getTvdtlsBatNbr() == null) {
					getCvdCv().updateCvId(inDriverCardId);
				}
			}
		}
	}

	/**
	 * Updates the tvdtlsDriverLicenseNbr value with the given value
	 * @param inDriverLicNbr  the new value for the driver license number.
	 */
	public void updateTvdtlsDriverLicNbr(String inDriverLicNbr) {
		// Throws if any active visit already has this driver license. A driver found by the
		// license then also overwrites the card id and name, through setTvdtlsDriver.
		if (!findTVActiveByDriver(inDriverLicNbr).isEmpty()) {
			throw BizFailure.create(RoadPropertyKeys.GATE__ACTIVE_TV_EXISTS_FOR_ID, null, inDriverLicNbr);
		}
		setTvdtlsDriverLicenseNbr(inDriverLicNbr);
		TruckDriver driver = TruckDriver.findDriverByLicNbr(inDriverLicNbr);
		setTvdtlsDriver(driver);
	}

	/**
	 * Updates the tvdtlsDriverName value with the given value.
	 * @param inDriverName  the new value for the tvdtlsDriverName.
	 */
	public void updateTvdtlsDriverName( String inDriverName) {
		setTvdtlsDriverName(inDriverName);
	}

	/**
	 * Updates the bat number; the carrier visit id is updated if configured so, or if there is no truck id nor truck license number.
	 * @param inBatNbr the new value for the bat number.
	 */
	public void updateTvdtlsBatNbr(String inBatNbr) {
		setTvdtlsBatNbr(inBatNbr);
		if (getCvdCv() != null) {
			if (RoadConfig.TRUCK_VISIT_DETAIL_TO_USE_AS_CARRIER_VISIT_ID.isSetTo("BAT_NBR", ContextHelper.getThreadUserContext())) {
				getCvdCv().updateCvId(inBatNbr);
			} else {
				if (getTvdtlsTruckId() == null && getTvdtlsTruckLicenseNbr() == null) {
					getCvdCv().updateCvId(inBatNbr);
				}
			}
		}
	}

	/**
     * Updates the scale weight.
     * @param inTvdtlsScaleWeight the new value for the scale weight.
     */
	public void updateTvdtlsScaleWeight(Double inTvdtlsScaleWeight) {
		setTvdtlsScaleWeight(inTvdtlsScaleWeight);
	}
	
	/**
	 * Returns the earliest stage on the transactions.
	 * @return the earliest Stage.
	 */
	public CachedGateStage getEarliestStageFromTransactions(CachedGateConfiguration inConfig) {
		CachedGateStage earliestStage = null;
		Long minOrder = null;
		for (TruckTransaction tran : getActiveTransactions()) {
			String stageId = tran.getTranStageId();
			// Every active transaction's stage must exist in inConfig. Stages of all gates are
			// compared against this one configuration, and ties keep the first.
			CachedGateStage stage = inConfig.getStage(stageId);
			if (minOrder == null || minOrder.compareTo(stage.getOrder()) > 0) {
				minOrder = stage.getOrder();
				earliestStage = stage;
			}
		}
		return earliestStage;
	}
	
	/**
	 * Returns the latest stage of the active transactions at the visit's gate.
	 * @return the stage or null if none.
	 */
	@Nullable
	public CachedGateStage getLatestStageFromTransactions() {
		CachedGateStage latestStage = null;
		Long maxOrder = null;
		for (TruckTransaction tran : getActiveTransactions()) {
			// Only transactions at the visit's own gate count, each resolved against its gate's
			// configuration for internal or external trucks.
			if (getTvdtlsGate().equals(tran.getTranGate())) {
				
				// Based on this TV's entry gate and internal status,
				// determine which configuration this TV should follow
				String stageId = tran.getTranStageId();
				CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(tran.getTranGate(), isInternal(), true);
				CachedGateStage stage = config.getStage(stageId);
				if (maxOrder == null || maxOrder.compareTo(stage.getOrder()) < 0) {
					maxOrder = stage.getOrder();
					latestStage = stage;
				}
			}
		}
		return latestStage;
	}
	
	/**
	 * Returns the audit event unchanged.
	 */
	public AuditEvent vetAuditEvent(AuditEvent inAuditEvent) {
        return inAuditEvent;
    }
		
	public Class getArchiveClass() {
		return ArchiveTruckVisitDetails.class;
	}

	/**
	 * Clears the lanes occupied by this visit and removes its documents before purging it. Documents that belong to a transaction
	 * are only detached from the visit.
	 */
	@Override
	public void purge() {

		// Lanes are released before the visit is removed.
		for (Lane lane : findAllLanesReferencingTruckVisit()) {
			getLaneManager().clearTruckInLane(lane, this);
		}

		// - Remove reference of transactions to documents and documents to transaction
		for(Document doc : Document.findByTruckVisit(this.getCvdGkey())) {
			// Documents of a transaction survive with only their visit link dropped. Documents
			// that belong only to the visit are deleted.
			if(doc.getDocTransaction() != null) {
				doc.setDocTruckVisit(null);
			} else {
				//remove the document for truck visit in gate in.
				Roastery.getHibernateApi().delete(doc);
			}
		}

		// When transactions are not archived, delete their document messages
		boolean doArchive = ArgoConfig.ARCHIVE_TRUCK_TRANSACTIONS_PRIOR_TO_PURGE.isOn(ContextHelper.getThreadUserContext());

		// Document messages are deleted only when transactions are not archived before purge.
		if(!doArchive) {
            if (getTvdtlsTruckTrans() != null) {
                for (Object truckTransaction : getTvdtlsTruckTrans()) {
                    List<DocumentMessage> docMesgs = DocumentMessage.findByTransaction((TruckTransaction) truckTransaction);
                    for (DocumentMessage docmsg : docMesgs) {
                        Roastery.getHibernateApi().delete(docmsg,false);
                    }
                }
            }
        }

		super.purge();
	}

	private Collection<Lane> findAllLanesReferencingTruckVisit() {
		TransactionParms tp = TransactionParms.getBoundParms();						
		boolean isScopingEnabled = tp.isScopingEnabled();		
		// Scoping is switched off so that lanes outside the current scope are found too. It is
		// restored in finally even if the lookup fails.
		tp.setScopingEnabled(false);
		Collection<Lane> lanes;
		try {
			lanes = Lane.findAllLanesByOccupyingCarrier(getCvdCv(), null);
		} finally {
			tp.setScopingEnabled(isScopingEnabled);			
		}
		return lanes;
	}

	public boolean doArchive() {
    	UserContext userContext = ContextHelper.getThreadUserContext();
        return ArgoConfig.ARCHIVE_TRUCK_VISITS_PRIOR_TO_PURGE.isOn(userContext);
	}

	/**
	 * Get the stage gate type from the latest stage of the active transactions.
	 *
	 * @return
	 */
	public GateStageTypeEnum getStageTypeFromTransactions() {
		getGateConfiguration();
		// Needs at least one active transaction at the visit's gate, otherwise latestStage is
		// null.
		CachedGateStage latestStage = getLatestStageFromTransactions();
		return CachedGateStage.getLeg2StageType(latestStage.getLeg());
	}

	/**
	 * Find the truck visit stats or make a new one.
	 * Might use this when we need to get to the stats the first time on a visit.
	 */
	public TruckVisitStats ensureStats() {
		if (getTvdtlsStats() == null) {
			setTvdtlsStats(new HashSet<TruckVisitStats>());
		}
		if (getTvdtlsStats().isEmpty()) {
			getTvdtlsStats().add(TruckVisitStats.createTruckVisitStats(this));
		}
		// Only the first stats entry is used. The trucking company is copied onto it on every
		// call.
		TruckVisitStats stats = (TruckVisitStats)getTvdtlsStats().iterator().next();
		if (getTvdtlsTrkCompany() != null) {
			stats.setTvstatTruckingCompany(getTvdtlsTrkCompany());
		}
		return stats;
	}

   	/**
	 * Find the truck visit stats, if any.
	 *
	 * @return the truck visit stats, null if none.
     */
	@Nullable
	public TruckVisitStats getStats() {
		TruckVisitStats stats = null;
		if (getTvdtlsStats() != null && !getTvdtlsStats().isEmpty()) {
			stats = (TruckVisitStats)getTvdtlsStats().iterator().next();
		}
		return stats;
	}

	/**
	 * Get the truck visit stage statistics at the current gate and stage Id.
	 *
	 * @deprecated use TruckVisitDetails.getStats().findStageById(gkey, stageId)
	 * @return the corresponding stage or null if there are none in this gate for stage Id.
	 */
	@Deprecated
	@Nullable
	public TruckVisitStage getStageStats(String inStageId) {
		TruckVisitStage stageStats = null;
		TruckVisitStats stats = getStats();
		if (stats != null) {
			stageStats = stats.findStageById(this.getTvdtlsGate(), inStageId);
		}
		return stageStats;
	}

	/**
	 * Get the extra time allowed on the truck visit based on the current stage and all previous stages.
	 *
	 * @return the extra time allowed minutes
	 */
	public Integer getExtraTimeAllowed() {
		// This sums every recorded stage's extra minutes plus the configured extra for the next
		// stage: recorded 10 and 5 with 15 configured gives 30.
		Integer extraTimeAllowed = 0;
		for (TruckVisitStage tvstage : getTruckVisitStages()) {
			if (tvstage.getTvstageExtraTimeAllowanceMins() != null) {
				extraTimeAllowed = extraTimeAllowed.intValue() + tvstage.getTvstageExtraTimeAllowanceMins().intValue();
			}
		}
		Integer latestStageExtraTime = getLatestStageExtraTimeAllowed();
		if (latestStageExtraTime != null) {
			extraTimeAllowed = extraTimeAllowed.intValue() + latestStageExtraTime.intValue();
		}
		return extraTimeAllowed;
	}

	/**
	 * Get the truck visit stages of the stats.
	 *
	 * @return and empty stages list if there is none.
	 */
	public List<TruckVisitStage> getTruckVisitStages() {
		List<TruckVisitStage> tvStages = new ArrayList<TruckVisitStage>();
		TruckVisitStats stats = getStats();
		if (stats != null && stats.getTvstatStages() != null) {
			tvStages.addAll(stats.getTvstatStages());
		}
		return tvStages;
	}

	/**
	 * Returns the stages that were handled by this truck visit as a whole, one per stage id.
	 *
	 * @return the ordered stage list, empty if none.
	 * @see TruckTransaction#getTranStages()
	 */
	@Nullable
	public List<TruckTransactionStage> findTruckVisitsStages() {
        List<TruckTransactionStage> visitStages = new ArrayList<TruckTransactionStage>(); 
        if (getTvdtlsTruckTrans() != null) {
            for (TruckTransaction tran : (Set<TruckTransaction>) getTvdtlsTruckTrans()) {
                if (tran.getTranStages() != null && ! tran.getTranStages().isEmpty()) {
                    for (TruckTransactionStage stage : (Set<TruckTransactionStage>) tran.getTranStages()) {
                        // One stage is kept per id, compared without case. Because transactions
                        // and stages are sets, which duplicate survives is not fixed. The result
                        // is empty, never null.
                        if (!alreadyAdded(visitStages, stage.getTtstageId())) {
                        	visitStages.add(stage);
                        }
                    }
                }
            }
        }
        if (!visitStages.isEmpty()) {
            visitStages = sortTranStagesByStageOrder(visitStages);
        }

        return visitStages;
    }

	@Nullable
    public List<TruckTransactionStage> findTruckVisitsTranStages() {
        List<TruckTransactionStage> visitStages = new ArrayList<TruckTransactionStage>(); 
        if (getTvdtlsTruckTrans() != null) {
            for (TruckTransaction tran : (Set<TruckTransaction>) getTvdtlsTruckTrans()) {
                if (tran.getTranStages() != null && ! tran.getTranStages().isEmpty()) {
                    for (TruckTransactionStage stage : (Set<TruckTransactionStage>) tran.getTranStages()) {
                    	visitStages.add(stage);
                    }
                }
            }
        }
        if (!visitStages.isEmpty()) {
            visitStages = sortTranStagesByStageOrder(visitStages);
        }
        return visitStages;
    }

    //Check if the list contains the given stage
    private boolean alreadyAdded(List<TruckTransactionStage> inVisitList, String inStageId) {
    	boolean returnVal = false;
    	if (inVisitList == null || inVisitList.isEmpty() || inStageId == null) {
    		return returnVal;
    	}
    	for(TruckTransactionStage tranStage : inVisitList) {
    		if (tranStage.getTtstageId() != null && tranStage.getTtstageId().equalsIgnoreCase(inStageId)) {
    			returnVal = true;
    			break;
    		}
    	}
	   return returnVal;
    }

    /**
     * Returns true if the status is neither cancelled nor closed.
     *
     * @return true if the visit is active or complete.
     */
    public boolean isActiveOrComplete() {
        return ActiveCompleteStatusList.contains(getTvdtlsStatus());
    }
    
    /**
     * Returns true if the status is neither cancelled, closed nor complete.
     *
     * @return true if the visit is active.
     */
    public boolean isActive() {
        return ActiveStatusList.contains(getTvdtlsStatus());
    }
    
	/**
	 * Get all stages of all the active truck transactions of this truck visit.
	 * 
	 * @return
	 */
	public Collection<TruckTransactionStage> getAllTruckTransactionStages() {
	
		List<TruckTransactionStage> allStages = new ArrayList<TruckTransactionStage>();
		
		Set<TruckTransaction> activeTrans = getActiveTransactions();
		for (TruckTransaction tran : activeTrans) {
			allStages.addAll(tran.getTranStages());
		}
	   
		return allStages;
	}
	
	/**
	 * Checks if all active transactions in this TV have a next stage beyond the given stage
	 * @param inStageId
	 * @return
	 */
	public boolean areAllTransactionsPastStage(String inStageId) {
		boolean allMoveDone = true;
		if (inStageId == null) {
			return allMoveDone;
		}
		
		CachedGateConfiguration config = getGateConfiguration();
		CachedGateStage stage = config.getStage(inStageId);
		// An unknown stage, or one with order 0 or less, gives true without checking any
		// transaction.
		Long stageOrder = stage != null ? stage.getOrder() : 0;
		if (stageOrder > 0) {
			
			Set<TruckTransaction> activeTrans = getActiveTransactions();
			for (TruckTransaction tran : activeTrans) {
				
				String nextStageId = tran.getTranNextStageId();
				CachedGateStage tranStage = config.getStage(nextStageId);
				// Each active transaction's next stage must exist in the configuration and come
				// strictly after the given stage.
				if (tranStage.getOrder() <= stageOrder) {
					allMoveDone = false;
					break;
				}
			}
		}		
		
		return allMoveDone;
	}

	 /**
	  * Returns the flex field ids for the TV records
	  * @return the flex ids
	  */
	public MetafieldIdList getFlexFieldIds() {
		MetafieldIdList  mfIds = new MetafieldIdList();
		ClassMetadata metadata = HiberCache.getClassMetadata(getEntityName());
		// Picks up every mapped property that starts with tvdtlsFlex, so new flex columns need no
		// change here.
		for(String fieldId : metadata.getPropertyNames()) {
			if (fieldId.startsWith("tvdtlsFlex")) {
				mfIds.add(MetafieldIdFactory.valueOf(fieldId));
			}
		}
		return mfIds;
	}

	/**
	 * @return messages of the latest trouble document of each trouble type
	 */
	public List<MetafieldUserMessage> getTruckVisitMessages() {
		List<MetafieldUserMessage> messages = new ArrayList<MetafieldUserMessage>();

		List<DocumentType> docTypes = DocumentType.findTroubleTypes();
		for(DocumentType docType : docTypes) {
            Document trouble = Document.findLatestDocByType(this, docType, true);
			if(trouble != null) {
				Set<DocumentMessage> docMessages = trouble.getDocMessages();

				for(DocumentMessage msg : docMessages) {
					// All nine parameters are passed in order, whether set or not.
					String[] params = new String[9];
					params[0] = msg.getDocmsgParam1();
					params[1] = msg.getDocmsgParam2();
					params[2] = msg.getDocmsgParam3();
					params[3] = msg.getDocmsgParam4();
					params[4] = msg.getDocmsgParam5();
					params[5] = msg.getDocmsgParam6();
					params[6] = msg.getDocmsgParam7();
					params[7] = msg.getDocmsgParam8();
					params[8] = msg.getDocmsgParam9();

					MetafieldUserMessageImp mfMsg = new MetafieldUserMessageImp(PropertyKeyFactory.valueOf(msg.getDocmsgMsgId()), null, params);
					messages.add(mfMsg);
				}
			}
		}

		return messages;
	}

	/**
	 * @return messages from truck visit level + if exist tran. messages it will return them.
	 */
	public List<MetafieldUserMessage> getAllLatestMgsByTruckVisitAndTran() {
		List<MetafieldUserMessage> messages = new ArrayList<MetafieldUserMessage>();

		List<DocumentType> docTypes = DocumentType.findTroubleTypes();
		for(DocumentType docType : docTypes) {

			Document troubleDocTvdts = Document.findLatestDocByType(this, docType);
			if (troubleDocTvdts != null) {
				Set<DocumentMessage> docMessages = troubleDocTvdts.getDocMessages();

				for (DocumentMessage msg : docMessages) {
					String[] params = new String[9];
					params[0] = msg.getDocmsgParam1();
					params[1] = msg.getDocmsgParam2();
					params[2] = msg.getDocmsgParam3();
					params[3] = msg.getDocmsgParam4();
					params[4] = msg.getDocmsgParam5();
					params[5] = msg.getDocmsgParam6();
					params[6] = msg.getDocmsgParam7();
					params[7] = msg.getDocmsgParam8();
					params[8] = msg.getDocmsgParam9();

					MetafieldUserMessageImp mfMsg = new MetafieldUserMessageImp(PropertyKeyFactory.valueOf(msg.getDocmsgMsgId()), null, params);
					messages.add(mfMsg);
				}
			}

			// For each trouble type, the visit's own latest document comes first, then the latest
			// document of that type for each trouble transaction.
			Set<TruckTransaction> tvTransDocs = getTroubleTransactions();
			for (TruckTransaction tran : tvTransDocs) {

				Document troubleDocTran = Document.findLatestDocByType(tran, docType);
                if (troubleDocTran != null) {
                    Set<DocumentMessage> docMessages = troubleDocTran.getDocMessages();
                    for(DocumentMessage msg : docMessages) {
                        String[] params = new String[9];
                        params[0] = msg.getDocmsgParam1();
                        params[1] = msg.getDocmsgParam2();
                        params[2] = msg.getDocmsgParam3();
                        params[3] = msg.getDocmsgParam4();
                        params[4] = msg.getDocmsgParam5();
                        params[5] = msg.getDocmsgParam6();
                        params[6] = msg.getDocmsgParam7();
                        params[7] = msg.getDocmsgParam8();
                        params[8] = msg.getDocmsgParam9();

                        MetafieldUserMessageImp mfMsg = new MetafieldUserMessageImp(PropertyKeyFactory.valueOf(msg.getDocmsgMsgId()), null, params);
                        messages.add(mfMsg);
                    }
                }
			}
		}
		return messages;
	}

	@Nullable
	public TruckVisitAppointment getTvdtlsTruckVisitAppointment() {
		Long tvapptNbr = getTvdtlsTvAppointmentNbr();
		return TruckVisitAppointment.findTruckVisitAppointment(tvapptNbr);
	}

	/**
	 * Get a map of expected equipment ids of the given class to whether they are through.
	 *
	 * @return a map, possibly empty but never null, of equipment ids to through.
	 */
	public Map<String, Boolean> getExpectedEqIds(EquipClassEnum inEquipClass) {
		return getExpectedEqIds(inEquipClass, false);
	}

	public Map<String, Boolean> getExpectedEqIds(EquipClassEnum inEquipClass,
												 boolean inIncludeCancelledReceives) {
		// A value of true means the equipment is expected through. A later put for the same id
		// overwrites an earlier one, so an active transaction overrides a cancelled receival.
		Map<String, Boolean> eqIdsExpected = new HashMap<String, Boolean>();

		if (inIncludeCancelledReceives) {
			for (TruckTransaction tran : (Set<TruckTransaction>) getTvdtlsTruckTrans()) {
				if (tran.isReceival() && tran.isCancel()) {
					eqIdsExpected.put(tran.getTranCtrNbr(), false);
				}
			}
		}

		for (TruckTransaction tran : getActiveTransactions()) {
			TransactionClassEnum tranClass = TransactionTypeUtil.getTransactionClass(tran.getTranSubType());
			if (EquipClassEnum.CONTAINER.equals(inEquipClass)) {
				if (tran.isContainer()) {
					if (TransactionClassEnum.PICKUP.equals(tranClass)) {
						if (tran.wasHandled()) {
							String ctrNbr = StringUtils.hasLength(tran.getTranCtrNbr()) ?
									tran.getTranCtrNbr() : tran.getTranCtrNbrProvided();
							if (ctrNbr != null) {
								eqIdsExpected.put(ctrNbr, false);
							}
						}
					} else if (TransactionClassEnum.DROPOFF.equals(tranClass)) {
						if (!tran.wasHandled()) {
							eqIdsExpected.put(tran.getTranCtrNbr(), false);
						}
					} else {
						eqIdsExpected.put(tran.getTranCtrNbr(), tran.isThrough());
					}
				}
			} else if (EquipClassEnum.CHASSIS.equals(inEquipClass)) {
				if (tran.isBareChassis()) {
					if (TransactionClassEnum.PICKUP.equals(tranClass)) {
						if (tran.wasHandled()) {
							eqIdsExpected.put(tran.getChsNbrOrRequested(), false);
						}
					} else if (TransactionClassEnum.DROPOFF.equals(tranClass)) {
						if (!tran.wasHandled()) {
							eqIdsExpected.put(tran.getTranChsNbr(), false);
						}
					} else {
						eqIdsExpected.put(tran.getTranChsNbr(), tran.isThrough());
					}
				} else if (tran.isOnChassis()) {
					if (tran.isOwnerChassis()) {
						eqIdsExpected.put(tran.getTranChsNbr(), true);
					} else if (TransactionClassEnum.PICKUP.equals(tranClass) && tran.wasHandled()) {
						eqIdsExpected.put(tran.getTranChsNbr(), false); // this would be the "existing" chassis that was dropped
					} else if (TransactionClassEnum.DROPOFF.equals(tranClass) && !tran.wasHandled()) {
						eqIdsExpected.put(tran.getTranChsNbr(), false); // this would be the "existing" chassis that needs to be picked up
					} else if (tran.getTranChassis()!= null && findActiveTransactionByChassis(tran.getTranChassis().getEqGkey())) {
						// Any other on-chassis transaction counts only if this visit has a pending
						// DC transaction for that chassis.
						eqIdsExpected.put(tran.getTranChsNbr(), tran.isThrough());
					}
				}
			} else if (EquipClassEnum.ACCESSORY.equals(inEquipClass)) {
				// - CTR Accessory or CHS Accessory
				if (tran.isContainer()) {
					String ctrAccId = tran.getCtrAccessoryId();
					if (StringUtils.hasLength(ctrAccId)) {
						if (TransactionClassEnum.PICKUP.equals(tranClass) && tran.wasHandled()) {
							eqIdsExpected.put(ctrAccId, false);
						} else if (TransactionClassEnum.DROPOFF.equals(tranClass) && !tran.wasHandled()) {
							eqIdsExpected.put(ctrAccId, false);
						} else {
							eqIdsExpected.put(ctrAccId, tran.isThrough());
						}
					}
				} else if (tran.isBareChassis()) {
					String chsAccId = tran.getChsAccessoryId();
					if (StringUtils.hasLength(chsAccId)) {
						if (TransactionClassEnum.PICKUP.equals(tranClass) && tran.wasHandled()) {
							eqIdsExpected.put(chsAccId, false);
						} else if (TransactionClassEnum.DROPOFF.equals(tranClass) && !tran.wasHandled()) {
							eqIdsExpected.put(chsAccId, false);
						} else {
							eqIdsExpected.put(chsAccId, tran.isThrough());
						}
					}
				}
				// - Chassis Accessory
				if (tran.isOnChassis()) {
					String chsAccId = tran.getChsAccessoryId();
					if (StringUtils.hasLength(chsAccId)) {
						if (tran.isOwnerChassis()) {
							eqIdsExpected.put(chsAccId, true);
						} else if (TransactionClassEnum.PICKUP.equals(tranClass) && tran.wasHandled()) {
							eqIdsExpected.put(chsAccId, false); // this would be the "existing" chassis that was dropped
						} else if (TransactionClassEnum.DROPOFF.equals(tranClass) && !tran.wasHandled()) {
							eqIdsExpected.put(chsAccId, false); // this would be the "existing" chassis that needs to be picked up
						} else {
							eqIdsExpected.put(chsAccId, tran.isThrough());
						}
					}
				}
			}
		}
		return eqIdsExpected;
	}

	/**
     * Checks if this visit has a pending DC transaction for the given chassis.
     * @param inTranChsGkey
     * @return
     */
    private boolean findActiveTransactionByChassis(Serializable inTranChsGkey){
        // Matches DC transactions of this visit for the chassis in status INCOMPLETE, OK or
        // TROUBLE.
        TranStatusEnum[] pendingCompleted = { TranStatusEnum.INCOMPLETE, TranStatusEnum.OK, TranStatusEnum.TROUBLE };
        Serializable tvdGkey = this.getPrimaryKey();

        DomainQuery dq = QueryUtils
                .createDomainQuery("TruckTransaction")
                .addDqPredicate(PredicateFactory.eq(RoadField.TRAN_TRUCK_VISIT, tvdGkey))
                .addDqPredicate(PredicateFactory.eq(RoadField.TRAN_CHASSIS, inTranChsGkey))
                .addDqPredicate(PredicateFactory.eq(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.DC))
                .addDqPredicate(PredicateFactory.in(RoadField.TRAN_STATUS, pendingCompleted));

        return Roastery.getHibernateApi().existsByDomainQuery(dq);
    }

    @Nullable
	public Integer getChassisTeu(){
		Integer chassisTeu;
		ChassisProfile chpro = getTvdtlsChassisProfile();
		// The chassis profile's TEU takes precedence over the stored total.
		if(chpro != null) {
			chassisTeu = getTvdtlsChassisProfile().getTotalTeu();
		} else {
			chassisTeu = getTvdtlsChassisTotalTeu();
		}
		return chassisTeu;
	}

    private Map<CachedGateTask, Boolean> _failedTasks;

    private Boolean _overrideErrors;

    public boolean getOverrideErrors() {
        return _overrideErrors == null ? Boolean.FALSE : _overrideErrors;
    }

    public void setOverrideErrors(Boolean inOverrideErrors) {
        _overrideErrors = inOverrideErrors;
    }

    /**
     * @return the failed gate tasks
     */
    public Map<CachedGateTask, Boolean> getFailedTasks() {
        return _failedTasks;
    }

    /**
     * @param inFailedTasks the failed gate tasks
     */
    public void setFailedTasks(final Map<CachedGateTask, Boolean> inFailedTasks) {
        _failedTasks = inFailedTasks;
    }

    /**
     * This is just a delegate to the cautious (default) version of this method.
     *
     * @throws com.talbero.framework.util.BizViolation when not active
     * @see #checkActive(boolean)
     */
    public void checkActive() throws BizViolation {
        checkActive(false);
    }

    /**
	 * Ensure that the truck visit is in the correct state. The input allows complete to be considered as well.
	 *
	 * @param inAllowComplete could be true or false
	 *
	 * @throws BizViolation when not active (or complete, if allowed)
	 */
	public void checkActive(boolean inAllowComplete) throws BizViolation {
		// With inAllowComplete a COMPLETE visit passes. CANCEL and CLOSED always throw.
		boolean ok = (inAllowComplete) ? isActiveOrComplete() : isActive() ;
		if (!ok) {
			throw BizViolation.create(RoadPropertyKeys.GATE__TV_STATUS_ALREADY, null, getTruckVisitIdentifierText(), getTvdtlsStatus().getKey());
		}
	}

	public String getTruckVisitIdentifierText() {
		SimpleDateFormat dfShortDateTime = new SimpleDateFormat("MM/dd HH:mm");
		dfShortDateTime.setTimeZone(ContextHelper.getThreadUserContext().getTimeZone());
		return getTvdtlsTruckLicenseNbr() + " " + dfShortDateTime.format(getTvdtlsCreated());
	}

	/**
	 * Get document batch number for the latest document 
	 * @return
	 */
	public Long getLatestDocumentBatchNbr() {
		Document latestDoc = Document.findLatestDocByType(this, null);
		return latestDoc != null ? latestDoc.getDocBatchNbr() : null;
	}

    private Set<TruckVisitImage> ensureImages() {
        // truck visit images do not have 1 to 1 relationship, so before any attempt to add an image the set needs be
        // instantiated.
        if (getTvdtlsImages() == null) {
            setTvdtlsImages(new HashSet<TruckVisitImage>());
        }
        return getTvdtlsImages();
    }

    public void attachImage(TruckVisitImage inTvimg) {
        Set<TruckVisitImage> images = ensureImages();
        inTvimg.setTvimgTruckVisit(this);
        images.add(inTvimg);
    }

    public boolean hasTruckIdentifier() {
    	// Values made only of whitespace do not count as an identifier.
    	return StringUtils.hasText(getTvdtlsTruckLicenseNbr()) ||
    			StringUtils.hasText(getTvdtlsTruckId()) ||
    			StringUtils.hasText(getTvdtlsTruckAeiTagId());
	}


    public CachedGateConfiguration getGateConfiguration() {
		return GateConfigFactory.getGateConfiguration(getTvdtlsGate(), isInternal(), true);
	}

	/**
	 * Return the persisted gate configuration, as opposed to the transient.
	 *
	 * @return
	 */
	public GateConfiguration getPersistedGateConfiguration() {
		return GateConfigFactory.getPersistedGateConfiguration(getTvdtlsGate(), this.getTvdtlsTruck());
	}

	/**
	 * Return true if a stage has taken longer to process then the allowed time if any.
	 *
	 * @return
	 */
	public boolean isStageTimeLimitExceeded() {
		boolean isExceeded = false;
		GateConfiguration config = getPersistedGateConfiguration();
		if (config != null) {
			GateConfigStage stage = GateConfigStage.findGateConfigStage(getTvdtlsNextStageId(), config, this.getTvdtlsGate());
			if (stage != null && stage.getStageAllowedTimeMins() != null && getStats() != null) {
				//  Allowed time at the stage
				Integer timeTakenMins = getLatestStageTimeTaken();
				if (timeTakenMins != null) {
					// Only strictly more than the allowed minutes counts as exceeded.
					isExceeded = timeTakenMins > stage.getStageAllowedTimeMins();
				}

			}
		}
		return isExceeded;
	}

	/**
	 * Determine how long has been spent at the latest stage.
	 * @return
	 */
	public Integer getLatestStageTimeTaken() {
		Integer timeTakenMins = null;
		Date startTime = null;
		TruckVisitStats stats = this.getStats();
		// getStats() must not be null. isStageTimeLimitExceeded checks this before calling.
		if (stats.getLatestStageCompletion() != null) {
			startTime = stats.getLatestStageCompletion();
		} else {
			// Wait at the stage, determine timing from truck visit stage
			TruckVisitStage tvStage = stats.findStageById(this.getTvdtlsGate(), this.getTvdtlsNextStageId());
			if (tvStage != null) {
				startTime = tvStage.getTvstageStart();
			}
		}
		if (startTime != null) {
			// Whole minutes, truncated: 150,000 ms gives 2.
			timeTakenMins = (int)((System.currentTimeMillis() - startTime.getTime()) / (60 * 1000));
		}
		return timeTakenMins;
	}

	/**
	 * Get the allowed extra time for the current stage id.
	 * @return
	 */
	public Integer getLatestStageExtraTimeAllowed() {
		Integer extraTimeMins = null;
		if (this.getTvdtlsNextStageId() != null) {
			GateConfiguration config = getPersistedGateConfiguration();
			if (config != null) {
				GateConfigStage stage = GateConfigStage.findGateConfigStage(this.getTvdtlsNextStageId(), config, this.getTvdtlsGate());
				if (stage != null) {
					extraTimeMins = stage.getStageExtraTimeMins();
				}
			}
		}
		return extraTimeMins;
	}

	/**
	 * Get the last move date time for this truck visit calculated from the end date of
	 * tran stages and tv stages.
	 *
	 * @return
	 */
	@Nullable
	public Date getLastMoveDateTime() {
		Date lastMoveDate = null; // calculated last stage end date
		// Uses the latest end among the active transactions' stages. Visit stages are used only
		// when none of those has an end time.
		if (this.getActiveTransactionCount() > 0) {
			List sortedTranStageDates = new ArrayList();
			for (TruckTransaction tran : getActiveTransactions()) {
				if (tran.getTranStages() != null && !tran.getTranStages().isEmpty()) {
					for(Object tranStageObj : tran.getTranStages()) {
						TruckTransactionStage tranStage = (TruckTransactionStage)tranStageObj;
						if (tranStage.getTtstageEnd() != null) {
							sortedTranStageDates.add(tranStage.getTtstageEnd());
						}
					}
				}
			}
			if (!sortedTranStageDates.isEmpty()) {
				Collections.sort(sortedTranStageDates);
				Collections.reverse(sortedTranStageDates);
				lastMoveDate = (Date)sortedTranStageDates.get(0);

			}
		}
		if (lastMoveDate == null) {
			// Fall back to the truck visit stages
			List sortedTvStageDates = new ArrayList();
			if (this.getTruckVisitStages() != null && !this.getTruckVisitStages().isEmpty()) {
				for(TruckVisitStage tvStage : this.getTruckVisitStages()) {
					if (tvStage.getTvstageEnd() != null) {
						sortedTvStageDates.add(tvStage.getTvstageEnd());
					}
				}
			}
			if (!sortedTvStageDates.isEmpty()) {
				Collections.sort(sortedTvStageDates);
				Collections.reverse(sortedTvStageDates);
				lastMoveDate = (Date)sortedTvStageDates.get(0);

			}
		}
		return lastMoveDate;
	}

	/**
	 * Sets the next stage id, after checking that the stage is part of the gate configuration.
	 * @param inNextStageId
	 */
	public void setNextStageId(String inNextStageId) {
		if (StringUtils.hasLength(inNextStageId)) {
			// - fails if the stage is not part of the gate configuration
			getGateConfiguration().getRequiredStage(inNextStageId);
			setTvdtlsNextStageId(inNextStageId);
        } else {
            // A null or empty id is stored without validation.
            setTvdtlsNextStageId(inNextStageId);
        }

    }


	/**
	 * Derivative of setNextStageId(String) except with the typical 'special' case of null means departing.
	 * @param inNextStage can be null only if truck is on the departure track...
	 */
	public void setNextStageId(CachedGateStage inNextStage) {
		if (inNextStage != null) {
			super.setTvdtlsNextStageId(inNextStage.getId());
		} else {
			super.setTvdtlsNextStageId(null);
		}
	}

	/**
	 * Sets the next stage id without validation; use setNextStageId instead.
	 *
	 * @param inNextStageId
	 */
	@Override
	@Deprecated
	public void setTvdtlsNextStageId(String inNextStageId) {
		super.setTvdtlsNextStageId(inNextStageId);
	}

	/**
	 * @return a list of the active transactions eqIds
     */
	public List<String> getEqIds(TransactionClassEnum inTranClass) {
		List<TransactionClassEnum> tranClasses = new ArrayList<TransactionClassEnum>();
		tranClasses.add(inTranClass);
		return getEqIds(tranClasses);
	}

    public List<String> getEqIds(List<TransactionClassEnum> inTranClasses) {
        List<String> eqIds = new ArrayList<String>();
        for (TruckTransaction tran : getActiveTransactions(inTranClasses)) {
            eqIds.add(tran.getEqNbr());
        }
        return eqIds;
    }

	/**
	 * Runs the cleanup job for transaction that has been deactivated.
	 */
	public void transactionDeactivated(TruckTransaction inTran) {
		CachedGateConfiguration config = getGateConfiguration();

        maintainExchangeArea();
        // - Record lane missions for the exchange lanes occupied by this visit, if the yard stage is configured for it
        for (ExchangeLane xchln : ExchangeLane.findAllExchangeLanesByOccupyingCarrier(getCvdCv(), null)) {
            CachedGateStageBaseConfiguration stageTvConfig = config.getStageTruckVisitConfig("yard");
            CachedGateStageBaseConfiguration stageTtConfig = config.getSubTypeStage(inTran.getTranSubType(), "yard");
            // A lane mission is recorded when the visit-level yard stage exists and either it or
            // the subtype's yard stage has the recordLaneMission task.
            if (stageTvConfig != null && (stageTvConfig.containsTask("recordLaneMission", null) || (stageTtConfig != null && stageTtConfig.containsTask("recordLaneMission", null)))) {
                RecordLaneMission.getAdaptor().execute(this, xchln, stageTvConfig.getStage(), inTran.getTranExchangeAreaId());
            }
        }
    }

    public boolean isInternal() {
    	return isInternal(getTvdtlsTruck(), getTvdtlsDriver());
    }

	/**
	 * Revives the truck visit appointment, if one is used.
	 */
	public void reviveTvApptIfUsed() {
		TruckVisitAppointment tvApptInUse =  getTVAppointment();
		if(tvApptInUse != null) {
			tvApptInUse.reviveUsedTvAppointment();
		}
	}

	/**
	 * @return the truck visit appointment for the visit's appointment number, null if none.
	 */
	@Nullable
	private TruckVisitAppointment getTVAppointment() {
		if(getTvdtlsTvAppointmentNbr() != null){
			try{
				Long tvApptNbrLong = new Long(getTvdtlsTvAppointmentNbr());
				return TruckVisitAppointment.findTruckVisitAppointment(tvApptNbrLong);
			} catch (NumberFormatException e){
				// An appointment number that does not parse as a number is treated as no
				// appointment.
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Get the completed transactions of this visit.
	 * 
	 * @return
	 */
	public Set<TruckTransaction> getCompletedTransactions() {
		Set<TruckTransaction> completedTran = new HashSet<TruckTransaction>();
		if (getTvdtlsTruckTrans() != null) {
			for (TruckTransaction tran : (Set<TruckTransaction>) getTvdtlsTruckTrans()) {
				if (tran.isComplete()) {
					completedTran.add(tran);
				}
			}
		}
		return completedTran;
	}

}
