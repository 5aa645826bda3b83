/*
 * Records gate-stage timing events for truck visits into each visit's TruckVisitStats. The
 * overloads taking ids look up the Gate by id and load the TruckVisitDetails by its gkey through
 * Hibernate. They then delegate to the overloads taking entities, which get the stats object from
 * the visit through ensureStats and pass the stage event on to it.
 */
package com.talbero.road.business.model;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.api.RoadStatsManager;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;

public class RoadStatsManagerPea implements RoadStatsManager {

	public static String BEAN_ID = "roadStatsManagerPea";

	public void recordStageStart(String inGateId, String inStageId, Long inTvGkey) throws BizViolation {

		Gate gate = Gate.findGateById(inGateId);
		TruckVisitDetails tv = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, inTvGkey);
		recordStageStart(gate, inStageId, tv);
	}

	public void recordStageStart(Gate inGate, String inStageId, TruckVisitDetails inTv) {

		TruckVisitStats stats = inTv.ensureStats();
		stats.recordStageStart(inGate, inStageId);
	}

	public void recordStageEnd(String inGateId, String inStageId, Long inTvGkey) throws BizViolation {
		Gate gate = Gate.findGateById(inGateId);
		TruckVisitDetails tv = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, inTvGkey);
		recordStageEnd(gate, inStageId, tv);
	}

	public void recordStageEnd(Gate inGate, String inStageId, TruckVisitDetails inTv) throws BizViolation {

		// Whether the visit already has COMPLETE status decides which stats method runs, so the
		// status must be set before this call for the stage to count as the last one.
		TruckVisitStats stats = inTv.ensureStats();
		// If marked complete, record the stage for statistics as last stage.
		if (inTv.hasStatus(TruckVisitStatusEnum.COMPLETE)) {
			stats.recordLastStageEnd(inGate, inStageId);
		} else {
			stats.recordStageEnd(inGate, inStageId);
		}
	}

	/**
	 * Unlike stage start and end, this event and cancel/close are taken only as entities, so
	 * callers must already hold the Gate and visit.
	 */
	public void recordStageHadTrouble(Gate inGate, String inStageId, TruckVisitDetails inTv) throws BizViolation {

		TruckVisitStats stats = inTv.ensureStats();
		stats.recordStageHadTrouble(inGate, inStageId);
	}

	public void recordCanceledOrClosed(Gate inGate, TruckVisitDetails inTv) {

		TruckVisitStats stats = inTv.ensureStats();
		// Canceled and closed visits are both recorded only by setting this flag; no stage timing
		// is written.
		stats.setTvstatIsCanceled(Boolean.TRUE);
	}

}
