package com.talbero.road.business.model;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.road.business.util.RoadBizUtil;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Timing of one stage of a truck visit, plus a trouble resolve time derived from how other stages
 * overlap it.
 */
public class TruckVisitStage extends TruckVisitStageHbr {

	public TruckVisitStage() {
		// Initial values:
		setTvstageHadTrouble(false);
	}

	public TruckVisitStage(TruckVisitStats inTvstat, @NotNull Gate inGate, String inStageId, Long inStageSeq) {
		// Initial values:
		setTvstageHadTrouble(false);

		// Persistence
		setTvstageTvStats(inTvstat);
		setTvstageGate(inGate);
		setTvstageId(inStageId);
		setTvstageSeq(inStageSeq);
		// This constructor saves the new stage at once, so every instance built with it is
		// persisted.
		HibernateApi.getInstance().save(this);
	}

	public void recordStageStart() {
        // Don't reset the start time if already started
        if(getTvstageStart() == null) {
            setTvstageStart(new Date());
            // Runs only on the first start, and clears any end so the stage reads as in progress.
            setTvstageEnd(null);
        }
	}

	public void recordStageEnd() {
		setTvstageEnd(new Date());
		// An end without a start becomes a zero-length stage at the end time, so both dates exist
		// for duration math.
		if (getTvstageStart() == null) {
			setTvstageStart(getTvstageEnd());
		}
	}

    public void recordExtraTimeAllowed() {
        TruckVisitDetails tvdtls = getTvstageTvStats().getTvstatTruckVisit();
        GateConfiguration config = tvdtls.getPersistedGateConfiguration();
        GateConfigStage stage = GateConfigStage.findGateConfigStage(getTvstageId(), config, tvdtls.getTvdtlsGate());

        // With no configured extra minutes for the stage, the allowance is left untouched.
        if (stage != null && stage.getStageExtraTimeMins() != null) {
            if (getTvstageExtraTimeAllowanceMins() == null) {
                setTvstageExtraTimeAllowanceMins(0);
            }

            // Example: allowance 5 plus latest time taken 12 gives 17; with a stage limit of 10
            // the stored value is 10.
            int totalExtraTime = getTvstageExtraTimeAllowanceMins()+tvdtls.getLatestStageTimeTaken();

            // No more than what stage can allow
            setTvstageExtraTimeAllowanceMins(
                    (totalExtraTime > stage.getStageExtraTimeMins()) ?
                    stage.getStageExtraTimeMins() : totalExtraTime);
        }
    }

	public void recordStageHadTrouble() {
		setTvstageHadTrouble(true);
	}

    // Trouble resolve time is durationOfCurrentStage - elapsedTimeToProcessOtherStages

    // Call this after the tvstage has already been recorded with start and end time.
    public void recordTroubleResolveTime(TruckVisitDetails inTv) {
        // Both constructors set the flag to false, so a null here would fail on unboxing.
        if(!getTvstageHadTrouble()) return;

        // Trouble is not resolved while a transaction is still held at the stage with this stage id.
        boolean resolved = true;
        Set trans = inTv.getTvdtlsTruckTrans();
        Iterator it = trans.iterator();
        while (it.hasNext()) {
            TruckTransaction tran = (TruckTransaction)it.next();
            // A single transaction held at this stage keeps the trouble unresolved, and the
            // resolve time is left unchanged.
            if (tranHasTroubleAtThisStage(tran)) {
                resolved = false;
                break;
            }
        }

        if (resolved) {
            // Both start and end must already be set.
            long stageDuration = getTvstageEnd().getTime() - getTvstageStart().getTime(); // In milliseconds

            // Example: a stage from 10:00 to 10:20 lasts 1,200,000 ms. If other stages span 10:05
            // to 10:12 (420,000 ms), the resolve time is 780,000 ms. With no overlapping stage
            // both helpers return 0 and the full duration is kept.
            long troubleResolveTime = (stageDuration - getTimeElapsedToProcessOtherStages());
            setTvstageTroubleResolveTime(troubleResolveTime);
        }
    }

    private long getTimeElapsedToProcessOtherStages() {
        // Span from the earliest start to the latest end of the other stages overlapping this stage,
        // using this stage's own boundary where no other stage starts or ends inside it
        long endTime = getEndTimeOfOtherVisitStages();
        long startTime = getStartTimeOfOtherVisitStages();
        if (endTime == 0 && startTime == 0) {
            return 0;
        }
        if (startTime == 0) {
            startTime = getTvstageStart().getTime();
        }
        if (endTime == 0) {
            endTime = getTvstageEnd().getTime();
        }
        return (endTime - startTime);
    }

    // latest end time of other stages that overlap this stage, limited to ending before this stage ends; 0 if none
    private long getEndTimeOfOtherVisitStages() {
        // The collection includes this stage itself. It is excluded because its own times are not
        // strictly inside its own range.
        Collection<TruckVisitStage> otherVisitStages = getAllTruckVisitStages();

        if(otherVisitStages != null) {
            Date latestStageEndTime = null;
            Date currentStageEndTime = getTvstageEnd();

            for (TruckVisitStage otherStage : otherVisitStages) {
                Date stageEndTime = otherStage.getTvstageEnd();

                if (isWithinCurrentStage(otherStage) && stageEndTime != null &&
                        stageEndTime.before(currentStageEndTime) &&
                        (latestStageEndTime == null || stageEndTime.after(latestStageEndTime))) {
                    latestStageEndTime = stageEndTime;
                }
            }

            if (latestStageEndTime != null) {
                return latestStageEndTime.getTime();
            }
        }

        return 0;
    }

    // earliest start time of other stages that overlap this stage, limited to starting after this stage starts; 0 if none
    private long getStartTimeOfOtherVisitStages() {
        Collection<TruckVisitStage> otherVisitStages = getAllTruckVisitStages();

        if(otherVisitStages != null) {
            Date earliestStageStartTime = null;
            Date currentStageStartTime = getTvstageStart();

            for (TruckVisitStage otherStage : otherVisitStages) {
                Date stageStartTime = otherStage.getTvstageStart();

                if(isWithinCurrentStage(otherStage) && stageStartTime.after(currentStageStartTime) &&
                        (earliestStageStartTime == null || stageStartTime.before(earliestStageStartTime))){
                    earliestStageStartTime = stageStartTime;
                }
            }
            if(earliestStageStartTime != null) {
                // first check if current stage's start time is later than other starts time
                return earliestStageStartTime.before(getTvstageStart()) ? getTvstageStart().getTime() : earliestStageStartTime.getTime();
            }
        }
        return 0;
    }

    private Collection<TruckVisitStage> getAllTruckVisitStages() {
        return getTvstageTvStats().getTvstatStages();
    }

    /**
     * The comparisons are strict. A stage starting or ending exactly on this stage's boundary does
     * not count as within, and neither does one that fully encloses this stage.
     */
    private boolean isWithinCurrentStage(TruckVisitStage inTvStage) {
        Date stageStartTime = inTvStage.getTvstageStart();
        Date stageEndTime = inTvStage.getTvstageEnd();
        Date currentStageStartTime = getTvstageStart();
        Date currentStageEndTime = getTvstageEnd();

        // start time is inside the current stage's start and end time
        if(stageStartTime != null && stageStartTime.after(currentStageStartTime) &&
                stageStartTime.before(currentStageEndTime)) {
            return true;
        } else if(stageEndTime != null && stageEndTime.after(currentStageStartTime) &&
                stageEndTime.before(currentStageEndTime)) {
            return true;
        }
        return false;
    }

    private boolean tranHasTroubleAtThisStage(TruckTransaction inTran) {
        boolean troubled = false;
        String currentStageId = inTran.getTranStageId();
        String nextStageId = inTran.getTranNextStageId();

        // A transaction counts as troubled only when its current and next stage ids are equal and
        // both match this stage's id.
        if (currentStageId != null && nextStageId != null && currentStageId.equals(nextStageId) && currentStageId.equals(getTvstageId())) {
            troubled = true;
        }
        return troubled;
    }

	public String getQueueTimeString() {
		return RoadBizUtil.timeSpanToString(getTvstageQueueTime());
	}

	public String getTroubleResolveTimeString() {
		return RoadBizUtil.timeSpanToString(getTvstageTroubleResolveTime());
	}
}
