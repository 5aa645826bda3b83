/*
 * Keeps gate statistics for one truck visit: a persisted record built from the visit, a set of
 * timed stages per gate and stage id, queue and turn times derived from stage timestamps, and
 * receive and deliver counts by transaction kind. Each stage call first resolves a stage through
 * findOrCreateStageById, then lets the stage record its own times, then fills its queue time;
 * trouble and end calls also recount transactions from the visit. recordLastStageEnd stamps the
 * visit end before the final stage end so the turn time can be derived afterwards. Static query
 * methods return raw result rows for yard metrics at one facility.
 */
package com.talbero.road.business.model;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.security.BizFieldList;
import com.talbero.argo.business.security.ISecurable;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.util.RoadBizUtil;

import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TruckVisitStats extends TruckVisitStatsHbr implements ISecurable {

	/**
	 * Copies gate, trucking company and driver from the visit, starts both trouble and cancel
	 * flags at FALSE rather than null, and saves the new record before returning it.
	 */
	public static TruckVisitStats createTruckVisitStats(TruckVisitDetails inTv) {
		TruckVisitStats stats = new TruckVisitStats();
		stats.setTvstatGate(inTv.getTvdtlsGate());
		stats.setTvstatTruckVisit(inTv);
		stats.setTvstatTruckingCompany(inTv.getTvdtlsTrkCompany());
		stats.setTvstatDriver(inTv.getTvdtlsDriver());
		stats.setTvstatHadTrouble(Boolean.FALSE);
		stats.setTvstatIsCanceled(Boolean.FALSE);
		HibernateApi.getInstance().save(stats);
		return stats;
	}


	/**
	 * Only the first stage start of the visit sets the visit start time, so later stages leave the
	 * turn-time baseline unchanged.
	 */
	public void recordStageStart(@NotNull Gate inGate, String inStageId) {
		if (getTvstatStart() == null) {
			setTvstatStart(new Date());
		}
		TruckVisitStage stage = findOrCreateStageById(inGate, inStageId);
		stage.recordStageStart();
		recordQueueTime(stage);
	}

	@Deprecated
	public void recordStageStart(String inStageId) {
		// Falls back to the visit's own gate, so stages recorded here are keyed to that gate only.
		recordStageStart(getTvstatTruckVisit().getTvdtlsGate(), inStageId);
	}

	public void recordStageHadTrouble(@NotNull Gate inGate, String inStageId) {
		// if we get here, visit had trouble -- can only be set
		// here; otherwise, have no clue if trouble resolved
		setTvstatHadTrouble(Boolean.TRUE);
		// May append a fresh stage if none is open, so trouble can be recorded for a stage that
		// never had a start call.
		TruckVisitStage stage = findOrCreateStageById(inGate, inStageId);
		stage.recordStageHadTrouble();
		recordQueueTime(stage);
		recordTranCountsAndLines();
	}


	@Deprecated
	public void recordStageHadTrouble(String inStageId) {
		recordStageHadTrouble(getTvstatTruckVisit().getTvdtlsGate(), inStageId);
	}

	public void recordStageEnd(@NotNull Gate inGate, String inStageId) {
		// if we get here, stage started
		TruckVisitStage stage = findOrCreateStageById(inGate, inStageId);
		// Order matters: the stage end must be set before extra time and trouble resolve time are
		// derived, and counts are refreshed so the record reflects transactions added during the
		// stage.
		stage.recordStageEnd();
		stage.recordExtraTimeAllowed();
		recordQueueTime(stage);
		recordTranCountsAndLines();
		stage.recordTroubleResolveTime(getTvstatTruckVisit());
	}

	@Deprecated
	public void recordStageEnd(String inStageId) {
		recordStageEnd(getTvstatTruckVisit().getTvdtlsGate(), inStageId);
	}


	public void recordLastStageEnd(@NotNull Gate inGate, String inStageId) {
		// End time and COMPLETE status are set before recordStageEnd, and the turn time is
		// computed only after, because recordFinalTurnTime needs both start and end to be present.
		setTvstatEnd(new Date());
		setTvstatStatus(TranStatusEnum.COMPLETE);
		recordStageEnd(inGate, inStageId);
		recordFinalTurnTime();
	}

	@Deprecated
	public void recordLastStageEnd(String inStageId) {
		recordLastStageEnd(getTvstatTruckVisit().getTvdtlsGate(), inStageId);
	}


	/**
	 * Assumption: {@code getTvdtlsTruckTrans} has all the truck transactions of a truck visit.
	 */
	public void recordTranCountsAndLines() {
		// Counts are rebuilt from scratch on every call, so repeated calls never double-count a
		// transaction.
		resetTranCounts();
		Set trans = getTvstatTruckVisit().getTvdtlsTruckTrans();
		if (trans == null) {
			// Safety Check. Not supposed to happen.
			setTvstatTranCount(new Long(0));
		} else {
			// The total counts every transaction in the set, canceled ones included, while the
			// per-kind counts below skip canceled ones.
			setTvstatTranCount(new Long(trans.size()));
			for (Iterator it = trans.iterator(); it.hasNext(); ) {
				TruckTransaction tran = (TruckTransaction) it.next();
				// Skip trans which are canceled.
				if (tran.getTranStatus() != null && TranStatusEnum.CANCEL.equals(tran.getTranStatus())) {
					continue;
				}
				TranSubTypeEnum tranType = tran.getTranSubType();
				// Any freight kind other than MTY, including null, is counted as full below.
				FreightKindEnum freightKind = tran.getTranCtrFreightKind();
				// Increment count of transcations as per tran type.
				if (TranSubTypeEnum.RE.equals(tranType) || TranSubTypeEnum.RI.equals(tranType)) {
					// Each matching transaction overwrites the receive line, so with several
					// receives the one seen last in iteration order wins; the deliver line behaves
					// the same way.
					setTvstatLineRcv(tran.getTranLine());
					if (FreightKindEnum.MTY.equals(freightKind)) {
						incrementRcvMty();
					} else {
						incrementRcvFull();
					}
				} else if (TranSubTypeEnum.DI.equals(tranType) || TranSubTypeEnum.DE.equals(tranType)) {
					setTvstatLineDlv(tran.getTranLine());
					if (FreightKindEnum.MTY.equals(freightKind)) {
						incrementDlvMty();
					} else {
						incrementDlvFull();
					}
				} else if (TranSubTypeEnum.RM.equals(tranType)) {
					// For this subtype the receive line is resolved from the container operator
					// rather than taken from the transaction line.
					setTvstatLineRcv(LineOperator.resolveLineOprFromScopedBizUnit(tran.getTranCtrOperator()));
					incrementRcvMty();
				} else if (TranSubTypeEnum.DM.equals(tranType)) {
					setTvstatLineDlv(tran.getTranLine());
					incrementDlvMty();
				} else if (TranSubTypeEnum.RC.equals(tranType)) {
					// Same as above, but resolved from the chassis operator.
					setTvstatLineRcv(LineOperator.resolveLineOprFromScopedBizUnit(tran.getTranChsOperator()));
					incrementRcvChs();
				} else if (TranSubTypeEnum.DC.equals(tranType)) {
					setTvstatLineDlv(tran.getTranLine());
					incrementDlvChs();
				}
			}
		}
	}

	private void resetTranCounts() {
		setTvstatRcvMtyCount(new Long(0));
		setTvstatRcvFullCount(new Long(0));
		setTvstatRcvChsCount(new Long(0));
		setTvstatDlvMtyCount(new Long(0));
		setTvstatDlvFullCount(new Long(0));
		setTvstatDlvChsCount(new Long(0));
	}

	private void incrementRcvMty() {
		// A null count is treated as zero, so the first increment yields 1; the other increment
		// helpers follow the same pattern.
		Long count = getTvstatRcvMtyCount();
		if (count == null) {
			setTvstatRcvMtyCount(new Long(1));
		} else {
			setTvstatRcvMtyCount(new Long(count.longValue() + 1));
		}
	}

	private void incrementRcvFull() {
		Long count = getTvstatRcvFullCount();
		if (count == null) {
			setTvstatRcvFullCount(new Long(1));
		} else {
			setTvstatRcvFullCount(new Long(count.longValue() + 1));
		}
	}

	private void incrementDlvMty() {
		Long count = getTvstatDlvMtyCount();
		if (count == null) {
			setTvstatDlvMtyCount(new Long(1));
		} else {
			setTvstatDlvMtyCount(new Long(count.longValue() + 1));
		}
	}

	private void incrementDlvFull() {
		Long count = getTvstatDlvFullCount();
		if (count == null) {
			setTvstatDlvFullCount(new Long(1));
		} else {
			setTvstatDlvFullCount(new Long(count.longValue() + 1));
		}
	}

	private void incrementDlvChs() {
		Long count = getTvstatDlvChsCount();
		if (count == null) {
			setTvstatDlvChsCount(new Long(1));
		} else {
			setTvstatDlvChsCount(new Long(count.longValue() + 1));
		}
	}

	private void incrementRcvChs() {
		Long count = getTvstatRcvChsCount();
		if (count == null) {
			setTvstatRcvChsCount(new Long(1));
		} else {
			setTvstatRcvChsCount(new Long(count.longValue() + 1));
		}
	}

	public TruckVisitStage findOrCreateStageById(@NotNull Gate inGate, String inStageId) {
		// A stage that already has an end is not reused: a second pass through the same gate and
		// stage id appends a new stage with the next sequence, while an open stage is returned as
		// is.
		TruckVisitStage stage = findRecentStageById(inGate, inStageId);
		if (stage == null || stage.getTvstageEnd() != null) {
			stage = appendStage(inGate, inStageId);
		}
		return stage;
	}

	@Deprecated
	public TruckVisitStage findOrCreateStageById(String inStageId) {
		return findOrCreateStageById(getTvstatTruckVisit().getTvdtlsGate(), inStageId);
	}

	private TruckVisitStage appendStage(@NotNull Gate inGate, String inStageId) {
		// Creating the set here guarantees that later code such as recordQueueTime finds a
		// non-null stage set once a stage has been resolved.
		Set<TruckVisitStage> stages = ensureStages();
		long maxStageSeq = 0;
		for (TruckVisitStage tvStage : stages) {
			// Stages with a null sequence count as 0 and never raise the maximum; for sequences
			// {1, 4, null} the new stage gets 5.
			long stageSeq = (tvStage.getTvstageSeq() != null) ? tvStage.getTvstageSeq() : 0;
			if (tvStage.getTvstageSeq() != null && tvStage.getTvstageSeq() > maxStageSeq) {
				maxStageSeq = stageSeq;
			}
		}
		TruckVisitStage stage = new TruckVisitStage(this, inGate, inStageId, (maxStageSeq + 1));
		stages.add(stage);
		return stage;
	}

	@Nullable
	public TruckVisitStage findStageById(@NotNull Gate inGate, String inStageId) {
		// Returns the first match in the set's iteration order, not by sequence, so when a stage
		// id was repeated it need not be the latest one; findOrCreateStageById uses
		// findRecentStageById instead.
		TruckVisitStage matchedTvStage = null;
		if (getTvstatStages() != null) {
			for (Iterator<TruckVisitStage> itr = getTvstatStages().iterator(); itr.hasNext() && matchedTvStage == null; ) {
				TruckVisitStage tvStage = itr.next();
				if (inGate.equals(tvStage.getTvstageGate()) && (tvStage.getTvstageId() != null) && ((tvStage.getTvstageId()).equals(inStageId))) {
					matchedTvStage = tvStage;
				}
			}
		}
		return matchedTvStage;
	}

	/**
	 * Returns the matching stage with the highest sequence, i.e. the latest one added.
	 */
	private TruckVisitStage findRecentStageById(Gate inGate, String inStageId) {
		TruckVisitStage matchedTvStage = null;
		if (getTvstatStages() != null) {
			// Sorting ascending by sequence and keeping the last match yields the highest
			// sequence; with matching stages at sequences 1 and 3, the one at 3 is returned.
			List<TruckVisitStage> tvStatStages = (List)
					getTvstatStages().stream().sorted(Comparator.comparing(TruckVisitStageHbr::getTvstageSeq)).
			collect(Collectors.toList());
			// Added the sorted TruckVisitStage in list.
			for (Iterator<TruckVisitStage> itr = tvStatStages.iterator(); itr.hasNext();) {
				TruckVisitStage tvStage = itr.next();
				if (inGate.equals(tvStage.getTvstageGate()) && tvStage.getTvstageId() != null
						&& tvStage.getTvstageId().equals(inStageId)) {
					matchedTvStage = tvStage;
				}
			}
		}
		return matchedTvStage;
	}

	@Deprecated
	@Nullable
	public TruckVisitStage findStageById(String inStageId) {
		return findStageById(getTvstatTruckVisit().getTvdtlsGate(), inStageId);
	}

	private Set<TruckVisitStage> ensureStages() {
		if (getTvstatStages() == null) {
			setTvstatStages(new HashSet<>());
		}
		return getTvstatStages();
	}

	private void recordQueueTime(TruckVisitStage inCurrentStage) {
		// The queue time is computed at most once per stage; a later call with a value already set
		// does nothing.
		if (inCurrentStage.getTvstageQueueTime() == null) {
			long currentSeq = (inCurrentStage.getTvstageSeq() != null) ? inCurrentStage.getTvstageSeq() : 0;
			long maxPreviousSeq = 0;
			Date earlierStageEnd = null;
			long earlierStageEndTime = 0;
			long currentStageStartTime = 0;
			long queueTime = 0;
			Set stages = getTvstatStages();
			for (Iterator it = stages.iterator(); it.hasNext(); ) {
				TruckVisitStage stage = (TruckVisitStage) it.next();
				long seq = (stage.getTvstageSeq() != null) ? stage.getTvstageSeq() : 0;
				// Picks the stage with the largest sequence below the current one regardless of
				// gate or id; since maxPreviousSeq starts at 0, stages with sequence 0 are never
				// chosen.
				if (seq > maxPreviousSeq && seq < currentSeq) {
					earlierStageEnd = stage.getTvstageEnd();
					maxPreviousSeq = seq;
				}
			}
			// If that previous stage has no end yet, no queue time is stored and a later call on
			// this stage can still fill it in. Example: previous end 10:00:00.000, current start
			// 10:02:30.000, queue time 150000 ms.
			if (earlierStageEnd != null) {
				currentStageStartTime = (inCurrentStage.getTvstageStart() != null) ? inCurrentStage.getTvstageStart().getTime() : 0;
				earlierStageEndTime = earlierStageEnd.getTime();
				queueTime = currentStageStartTime - earlierStageEndTime;
				inCurrentStage.setTvstageQueueTime(new Long(queueTime));
			}
		}
	}

	private void recordFinalTurnTime() {
		// Turn time is end minus start in milliseconds and is left untouched if either timestamp
		// is missing.
		if (getTvstatStart() != null && getTvstatEnd() != null) {
			long startTime = getTvstatStart().getTime();
			long endTime = getTvstatEnd().getTime();
			long turnTime = endTime - startTime;
			setTvstatTurnTime(new Long(turnTime));
		}
	}


	public Long getTotalReceivalCount() {
		// Null counts are skipped, so a record with no counts yet reports 0.
		Long totalReceival = new Long(0);
		if (getTvstatRcvFullCount() != null) {
			totalReceival += getTvstatRcvFullCount();
		}
		if (getTvstatRcvMtyCount() != null) {
			totalReceival += getTvstatRcvMtyCount();
		}
		if (getTvstatRcvChsCount() != null) {
			totalReceival += getTvstatRcvChsCount();
		}

		return totalReceival;
	}


	public Long getTotalDeliveryCount() {
		Long totalDelivery = new Long(0);
		if (getTvstatDlvFullCount() != null) {
			totalDelivery += getTvstatDlvFullCount();
		}
		if (getTvstatDlvMtyCount() != null) {
			totalDelivery += getTvstatDlvMtyCount();
		}
		if (getTvstatDlvChsCount() != null) {
			totalDelivery += getTvstatDlvChsCount();
		}

		return totalDelivery;
	}


	public Boolean getHasRecievalAndDelivery() {
		// True only when at least one receive and at least one delivery were counted; canceled
		// transactions are excluded because the counts skip them.
		return ((getTotalReceivalCount() > 0) && (getTotalDeliveryCount() > 0));
	}

	//-----------------------------------------
	// ISecurable Implementation
	//-----------------------------------------


	public synchronized BizFieldList getBizFieldList() {
		// Built on first call and then kept in the static field, so every instance shares one list
		// mapping the trucking company to the haulier role and both line fields to the line
		// operator role.
		if (_bizFieldList == null) {
			_bizFieldList = new BizFieldList();
			_bizFieldList.add(RoadField.TVSTAT_TRUCKING_COMPANY, BizRoleEnum.HAULIER);
			_bizFieldList.add(RoadField.TVSTAT_LINE_DLV, BizRoleEnum.LINEOP);
			_bizFieldList.add(RoadField.TVSTAT_LINE_RCV, BizRoleEnum.LINEOP);
		}
		return _bizFieldList;
	}


	/**
	 * Shared cache for getBizFieldList; stays null until the first call.
	 */
	static BizFieldList _bizFieldList;


	//-----------------------------------------
	// We're needing custom presentation stuff now...
	//-----------------------------------------
	public String getTurnTimeString() {
		// Turn time is held in milliseconds, as computed by recordFinalTurnTime, and formatted
		// here for display.
		return RoadBizUtil.timeSpanToString(getTvstatTurnTime());
	}

	public String getTotalTroubleResolveTimeString() {
		return RoadBizUtil.timeSpanToString(getTvstatTroubleResolveTime());
	}

	public String getTurnTimeNetString() {
		return RoadBizUtil.timeSpanToString(getTvstatTurnTimeNet());
	}

	@Override
	public void setTvstatDriver(TruckDriver inTvstatDriver) {
		super.setTvstatDriver(inTvstatDriver);
	}

	/**
	 * This is a handy utility function for getting the most recent completion time across all stages.
	 * 
	 * @return the latest completion time that we can determine; or null if there isn't one.
	 */
	@Nullable
	public Date getLatestStageCompletion() {
		// Stages without an end are ignored; returns null when there are no stages or none has
		// ended.
		Date latestCompletion = null;
		if (getTvstatStages() != null) {
			for (TruckVisitStage tvStage : (Set<TruckVisitStage>) getTvstatStages()) {
				Date stageEndTime = tvStage.getTvstageEnd();
				if (stageEndTime != null && (latestCompletion == null || latestCompletion.before(stageEndTime))) {
					latestCompletion = stageEndTime;
				}
			}
		}
		return latestCompletion;
	}


	/**
	 * To determine how many trucks stay in Yard at any given time.
	 * This number can then be used to to get KPI report of Road Terminal.
	 * This method thus returns trucks currently in yard at the given facility.
	 *
	 * @param inFacilityGkey Long
	 * @return List
	 */
	public static List getTrucksInYard(Long inFacilityGkey) {
		//To indicate the start time for trucks in yard metric computation
		LOGGER.info("Starting TRUCK KPI - trucks in yard metric computation");
		long startTime = System.currentTimeMillis();
		// Compound field reaching from the stats record through its gate to the gate's facility,
		// used both as a selected column and as the facility filter.
		MetafieldId fcy = MetafieldIdFactory.getCompoundMetafieldId(RoadField.TVSTAT_GATE, RoadField.GATE_FACILITY);
		MetafieldId compMetafield = MetafieldIdFactory.getCompoundMetafieldId(RoadField.TVSTAT_TRUCK_VISIT, RoadField.TVDTLS_STATUS);
		// A truck counts as in the yard when its stats have no end time, its gate belongs to the
		// given facility and its visit status is OK or TROUBLE.
		DomainQuery dq = QueryUtils.createDomainQuery("TruckVisitStats")
				.addDqField(RoadField.TVSTAT_START)
				.addDqField(fcy)
				.addDqPredicate(PredicateFactory.isNull(RoadField.TVSTAT_END))
				.addDqPredicate(PredicateFactory.eq(fcy,inFacilityGkey))
				.addDqPredicate(PredicateFactory.in(compMetafield, new Object[]{TruckVisitStatusEnum.OK, TruckVisitStatusEnum.TROUBLE }));
		LOGGER.info("Truck KPI - trucks in yard Query: " + dq.toString());
		QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		// Returns the rows of selected values from the query result, not loaded stats entities.
		List tiy = qr.getRetrievedResults();
		//To indicate the end time for trucks in yard metric computation
		long endTime = System.currentTimeMillis();
		long executionTime = endTime - startTime;
		// Elapsed wall-clock time of the query, logged for monitoring only; it does not affect the
		// result.
		LOGGER.info("\nExecution time for  TRUCK KPI - trucks in yard metric computation: " + ArgoUtils.timeSpanToString(Long.valueOf(executionTime)));
		return tiy;
	}



	@SuppressWarnings("unchecked")
	public static List<TruckVisitStats> getTrucksEnteredLastHour(Date inDate, Long inFacilityGkey) {
		//To indicate the start time for trucks entered last hour metric computation
		LOGGER.info("Starting TRUCK KPI - trucks entered last hour metric computation");
		long startTime = System.currentTimeMillis();
		// get date before 1 hour
		Date hourAgo = new Date(inDate.getTime() - 3600000L);
		MetafieldId fcy = MetafieldIdFactory.getCompoundMetafieldId(RoadField.TVSTAT_GATE, RoadField.GATE_FACILITY);
		// Selects the had-trouble flag per entered truck, so callers can derive how many of the
		// entries ran into trouble.
		DomainQuery dq = QueryUtils.createDomainQuery("TruckVisitStats")
				.addDqField(RoadField.TVSTAT_HAD_TROUBLE)
				.addDqField(fcy)
				.addDqPredicate(PredicateFactory.eq(fcy, inFacilityGkey))
				.addDqPredicate(PredicateFactory.le(RoadField.TVSTAT_START, inDate))
				.addDqPredicate(PredicateFactory.ge(RoadField.TVSTAT_START, hourAgo));
		LOGGER.info("Truck KPI - trucks entered Query: " + dq.toString());
		QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		List trucksEntered = qr.getRetrievedResults();
		//To indicate the end time for trucks entered last hour metric computation
		long endTime = System.currentTimeMillis();
		long executionTime = endTime - startTime;
		LOGGER.info("\nExecution time for  TRUCK KPI - trucks entered last hour metric computation: " + ArgoUtils.timeSpanToString(Long.valueOf(executionTime)));
		return trucksEntered;
	}


	public static List<TruckVisitStats> getTrucksExitedLastHour(Date inDate, Long inFacilityGkey) {
		//To indicate the start time for trucks exited last hour metric computation
		LOGGER.info("Starting TRUCK KPI - trucks exited last hour metric computation");
		long startTime = System.currentTimeMillis();
		// get date before 1 hour
		Date hourAgo = new Date(inDate.getTime() - 3600000L);
		MetafieldId fcy = MetafieldIdFactory.getCompoundMetafieldId(RoadField.TVSTAT_GATE, RoadField.GATE_FACILITY);
		// Same window as getTrucksEnteredLastHour but on the end time, selecting the turn time of
		// each truck that left.
		DomainQuery dq = QueryUtils.createDomainQuery("TruckVisitStats")
				.addDqField(RoadField.TVSTAT_TURN_TIME)
				.addDqField(fcy)
				.addDqPredicate(PredicateFactory.eq(fcy, inFacilityGkey))
				.addDqPredicate(PredicateFactory.le(RoadField.TVSTAT_END, inDate))
				.addDqPredicate(PredicateFactory.ge(RoadField.TVSTAT_END, hourAgo));
		LOGGER.info("Truck KPI - trucks exited Query: " + dq.toString());
		QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		List trucksExited = qr.getRetrievedResults();
		//To indicate the end time for trucks exited last hour metric computation
		long endTime = System.currentTimeMillis();
		long executionTime = endTime - startTime;
		LOGGER.info("\nExecution time for  TRUCK KPI - trucks exited last hour metric computation: " + ArgoUtils.timeSpanToString(Long.valueOf(executionTime)));
		return trucksExited;
	}

	public void decrementStatsCount(TruckTransaction inTruckTransaction) {
		// Mirrors the subtype and freight-kind mapping of recordTranCountsAndLines, but does not
		// check for canceled status and leaves the receive and deliver lines unchanged.
		TranSubTypeEnum tranType = inTruckTransaction.getTranSubType();
		FreightKindEnum freightKind = inTruckTransaction.getTranCtrFreightKind();
		// Decrement count of transactions as per tran type.
		if (TranSubTypeEnum.RE.equals(tranType) || TranSubTypeEnum.RI.equals(tranType)) {
			if (FreightKindEnum.MTY.equals(freightKind)) {
				decrementRcvMty();
			} else {
				decrementRcvFull();
			}
		} else if (TranSubTypeEnum.DI.equals(tranType) || TranSubTypeEnum.DE.equals(tranType)) {
			if (FreightKindEnum.MTY.equals(freightKind)) {
				decrementDlvMty();
			} else {
				decrementDlvFull();
			}
		} else if (TranSubTypeEnum.RM.equals(tranType)) {
			decrementRcvMty();
		} else if (TranSubTypeEnum.DM.equals(tranType)) {
			decrementDlvMty();
		} else if (TranSubTypeEnum.RC.equals(tranType)) {
			decrementRcvChs();
		} else if (TranSubTypeEnum.DC.equals(tranType)) {
			decrementDlvChs();
		}
	}

	private void decrementRcvChs() {
		Long count = getTvstatRcvChsCount();
		// Decrements only a positive count, so counts never go below zero and a null count stays
		// null; the other decrement helpers follow the same rule.
		if (count != null && count > 0) {
			setTvstatRcvChsCount(new Long(count.longValue() - 1));
		}
	}

	private void decrementRcvMty() {
		Long count = getTvstatRcvMtyCount();
		if (count != null && count > 0) {
			setTvstatRcvMtyCount(new Long(count.longValue() - 1));
		}
	}

	private void decrementRcvFull() {
		Long count = getTvstatRcvFullCount();
		if (count != null && count > 0) {
			setTvstatRcvFullCount(new Long(count.longValue() - 1));
		}
	}

	private void decrementDlvMty() {
		Long count = getTvstatDlvMtyCount();
		if (count != null && count > 0) {
			setTvstatDlvMtyCount(new Long(count.longValue() - 1));
		}
	}

	private void decrementDlvFull() {
		Long count = getTvstatDlvFullCount();
		if (count != null && count > 0) {
			setTvstatDlvFullCount(new Long(count.longValue() - 1));
		}
	}

	private void decrementDlvChs() {
		Long count = getTvstatDlvChsCount();
		if (count != null && count > 0) {
			setTvstatDlvChsCount(new Long(count.longValue() - 1));
		}
	}


	/**
	 * Used by the static query methods to log query text and timing.
	 */
	private static final Logger LOGGER = Logger.getLogger(TruckVisitStats.class);

}
