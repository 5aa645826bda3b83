/*
 * Records timings for one stage of a truck transaction: start and end times, queue time since the
 * preceding stage by sequence ended, and a trouble resolution time set when a stage goes from
 * TROUBLE to COMPLETE. Starting and ending a stage both refresh the queue time. Completing a
 * troubled stage ends it if still open, then stores its duration less the span covered by
 * overlapping stages of the same truck visit. Static helpers find a stage on a transaction by id,
 * or append one with the next sequence number and an order taken from the gate configuration.
 */
package com.talbero.road.business.model;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.road.business.atoms.TranStageStatusEnum;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class TruckTransactionStage extends TruckTransactionStageHbr {

    /**
     * Default Constructor
     */
    public TruckTransactionStage() {
        super();
    }

    /**
     * Constructor
     */
    public TruckTransactionStage(String inStageId, Long inStageSeq) {
        super();
        setTtstageId(inStageId);
        setTtstageSeq(inStageSeq);
        // Saves itself immediately, so callers set the remaining fields on an entity that is
        // already saved, as appendStage does.
        HibernateApi.getInstance().save(this);
    }

    /**
     * Stage started
     */
    public void recordStageStart() {
        // Record the start time
        if (getTtstageStart() == null) {
            // The start from the first call is kept, so restarting a stage after it ended keeps
            // the original start and only reopens the end.
            setTtstageStart(new Date());
        }

        // Clear the end time
        setTtstageEnd(null);

        // Update queue time
        recordQueueTime();
    }

    /**
     * Stage complete
     */
    public void recordStageEnd() {
        // Ending a stage that never started sets both times to now, giving a zero duration.
        setTtstageEnd(new Date());
        if (getTtstageStart() == null) {
            setTtstageStart(getTtstageEnd());
        }

        // Update queue time
        recordQueueTime();
    }

    /**
     * Looks up this stage's id in the owning transaction's cached gate configuration; the stage
     * must already be linked to a transaction.
     */
    public CachedGateStage getGateStage() {
        CachedGateConfiguration config = this.getStageTransaction().getConfig();
        String stageId = this.getTtstageId();
        return config.getStage(stageId);
    }

    @Override
    protected void setTtstageStatus(TranStageStatusEnum inStatus) {
        // The old status must be read before the base setter replaces it. Only a TROUBLE to
        // COMPLETE change triggers the timing below; the CREATED set by appendStage never does,
        // because a new stage has no prior status.
        boolean hadTrouble = TranStageStatusEnum.TROUBLE.equals(getTtstageStatus());
        super.setTtstageStatus(inStatus);
        if (hadTrouble && TranStageStatusEnum.COMPLETE.equals(inStatus)) {
            if (getTtstageEnd() == null) {
                // Automatically resolve trouble by complete
                recordStageEnd();
            }

            // Faking the record of resolution by attributing the whole of the stage time to trouble
            recordTroubleResolveTime();
        }
    }

    /**
     * Called with status COMPLETE and both times set. Example: a stage from 10:00 to 10:10, with
     * another stage of the visit inside it from 10:02 to 10:05, gets 600000 minus 180000, so
     * 420000 ms.
     */
    private void recordTroubleResolveTime() {
        // Only record trouble resolve time when complete
        if (!TranStageStatusEnum.COMPLETE.equals(getTtstageStatus())) {
            return;
        }

        // Subtract other stages
        long stageDuration = getTtstageEnd().getTime() - getTtstageStart().getTime();
        long troubleResolveTime = stageDuration - getTimeElapsedAtOtherStages();
        setTtstageTroubleResolveTime(troubleResolveTime);
    }

    /**
     * Return elapsed time consumed by other stages under which the starting time for the current stage is located between.  Elapsed time is the
     * difference between the latest end time of any completed stages and the earliest start time of any other stages.  For a stage within an
     * overlapping region,  the end is the start and the start is the end. Reduces the duration of the current stage to onlyt the time
     * consumed by the current stage.
     *
     * @return duration for current stage minus the duration of the overlapping region.
     */
    private long getTimeElapsedAtOtherStages() {
        // When no stage qualifies, both helpers return 0, so nothing is subtracted. Where only one
        // boundary of another stage falls inside this stage, this stage's own boundary stands in.
        long endTime = getLatestStageEndTime();
        long startTime = getEarliestStageStartTime();
        if (endTime == 0 && startTime == 0) {
            return 0;
        }
        if (startTime == 0) {
            startTime = getTtstageStart().getTime();
        }
        if (endTime == 0) {
            endTime = getTtstageEnd().getTime();
        }
        // Example: against this stage 10:00 to 10:10, another stage from 09:55 to 10:04 gives end
        // 10:04 and no start, so start becomes 10:00 and 240000 ms is returned. Two inner stages,
        // 10:02 to 10:03 and 10:07 to 10:08, give a span from the earliest start to the latest
        // end, 360000 ms, with the gap between them included.
        return endTime - startTime;
    }

    /**
     * Among other stages of the visit that overlap this one, picks the earliest start strictly
     * after this stage's start. This stage is skipped by gkey, and 0 is returned when none
     * qualifies.
     */
    private long getEarliestStageStartTime() {
        Collection<TruckTransactionStage> otherStages = getAllTruckTransactionStages();
        if (otherStages != null) {
            Date earliestStageStartTime = null;
            Date currentStageStartTime = getTtstageStart();
            for (TruckTransactionStage otherStage : otherStages) {
                if (getTtstageGkey().equals(otherStage.getTtstageGkey())) {
                    continue;
                }
                Date stageStartTime = otherStage.getTtstageStart();
                if (isWithinCurrentStage(otherStage)) {
                    if (stageStartTime.after(currentStageStartTime)) {
                        if (earliestStageStartTime == null || stageStartTime.before(earliestStageStartTime)) {
                            earliestStageStartTime = stageStartTime;
                        }
                    }
                }
            }
            if (earliestStageStartTime != null) {
                return earliestStageStartTime.before(getTtstageStart()) ? getTtstageStart().getTime() : earliestStageStartTime.getTime();
            }
        }
        return 0;
    }

    /**
     * Mirror of the start search: picks the latest end strictly before this stage's end among
     * overlapping stages, skipping stages that have no end; returns 0 when none qualifies.
     */
    private long getLatestStageEndTime() {
        Collection<TruckTransactionStage> otherStages = getAllTruckTransactionStages();
        if (otherStages != null) {
            Date latestStageEndTime = null;
            Date currentStageEndTime = getTtstageEnd();
            for (TruckTransactionStage otherStage : otherStages) {
                if (getTtstageGkey().equals(otherStage.getTtstageGkey())) {
                    continue;
                }
                Date stageEndTime = otherStage.getTtstageEnd();
                if (isWithinCurrentStage(otherStage)) {
                    if (stageEndTime != null && stageEndTime.before(currentStageEndTime)) {
                        if (latestStageEndTime == null || stageEndTime.after(latestStageEndTime)) {
                            latestStageEndTime = stageEndTime;
                        }
                    }
                }
            }
            if (latestStageEndTime != null) {
                return latestStageEndTime.getTime();
            }
        }
        return 0;
    }

    /**
     * True when the other stage's start or end lies strictly inside this stage's interval. A stage
     * that encloses this one entirely, or only touches a boundary, does not count. This stage's
     * start and end must both be set.
     */
    private boolean isWithinCurrentStage(TruckTransactionStage inTtStage) {
        Date stageStartTime = inTtStage.getTtstageStart();
        Date stageEndTime = inTtStage.getTtstageEnd();
        Date currentStageStartTime = getTtstageStart();
        Date currentStageEndTime = getTtstageEnd();
        if (stageStartTime != null && stageStartTime.after(currentStageStartTime) && stageStartTime.before(currentStageEndTime)) {
            return true;
        }
        if (stageEndTime != null && stageEndTime.after(currentStageStartTime) && stageEndTime.before(currentStageEndTime)) {
            return true;
        }
        return false;
    }

    /**
     * Asks the truck visit of the owning transaction, rather than the transaction itself, for the
     * stages to compare against.
     */
    private Collection<TruckTransactionStage> getAllTruckTransactionStages() {
        TruckVisitDetails tvdtls = getStageTransaction().getTranTruckVisit();
        return tvdtls.getAllTruckTransactionStages();
    }

    @Nullable
    public String getTtstageTroubleResolveTimeString() {
        // Formats the stored milliseconds with RoadBizUtil; per the annotation the result may be
        // null.
        return RoadBizUtil.timeSpanToString(getTtstageTroubleResolveTime());
    }

    @Nullable
    public String getTtstageQueueTimeString() {
        return RoadBizUtil.timeSpanToString(getTtstageQueueTime());
    }

    private void recordQueueTime() {
        // Update Queue Time
        if (getTtstageQueueTime() == null && getStageTransaction() != null) {
            long currentSeq = getTtstageSeq() != null ? getTtstageSeq() : 0;
            long maxPreviousSeq = 0;
            Date earlierStageEnd = null;
            Set<TruckTransactionStage> stages = getStageTransaction().getTranStages();
            // Finds the stage with the highest sequence below this one. Stages with a null
            // sequence count as 0 and never qualify, and this stage is excluded by the strict
            // less-than.
            for (TruckTransactionStage stage : stages) {
                long seq = stage.getTtstageSeq() != null ? stage.getTtstageSeq() : 0;
                if (seq > maxPreviousSeq && seq < currentSeq) {
                    earlierStageEnd = stage.getTtstageEnd();
                    maxPreviousSeq = seq;
                }
            }

            // If the previous stage has no end yet, nothing is stored and the queue time stays
            // null, so a later start or end retries. Example: the previous stage ended at 10:05
            // and this one started at 10:07, giving 120000 ms.
            if (earlierStageEnd != null) {
                long currentStageStartTime = getTtstageStart() != null ? getTtstageStart().getTime() : 0;
                long earlierStageEndTime = earlierStageEnd.getTime();
                long queueTime = currentStageStartTime - earlierStageEndTime;
                setTtstageQueueTime(queueTime);
            }
        }
    }


    /**
     * Returns the transaction's stage with this id or appends a new one, so two calls with the
     * same id yield one stage.
     */
    public static TruckTransactionStage findOrCreate(String inStageId, TruckTransaction inTran) {
        TruckTransactionStage stage = findStageById(inStageId, inTran);
        if (stage == null) {
            stage = appendStage(inStageId, inTran);
        }
        return stage;
    }

    private static TruckTransactionStage appendStage(String inStageId, TruckTransaction inTran) {
        Set<TruckTransactionStage> stages = ensureStages(inTran);

        // Calculate max sequence, then add new step with increased sequence number
        long maxStageSeq = 0L;
        // Null sequences are ignored; with stages at 1 and 2 the new stage gets 3, and an empty
        // set gives 1.
        for (TruckTransactionStage ttStage : stages) {
            long stageSeq = ttStage.getTtstageSeq() != null ? ttStage.getTtstageSeq() : 0L;
            if (ttStage.getTtstageSeq() != null && ttStage.getTtstageSeq() > maxStageSeq) {
                maxStageSeq = stageSeq;
            }
        }
        TruckTransactionStage stage = new TruckTransactionStage(inStageId, maxStageSeq+1);
        CachedGateConfiguration config = inTran.getConfig();
        CachedGateStage configStage = config.getStage(inStageId);
        // Display order comes from the gate configuration for this stage id, separate from the
        // sequence that counts appends.
        stage.setTtstageOrder(configStage.getOrder());
        stage.setTtstageStatus(TranStageStatusEnum.CREATED);
        // The stage is linked to the transaction and added to its set only after the constructor
        // has saved it.
        stage.setStageTransaction(inTran);
        stages.add(stage);
        return stage;
    }

    @Nullable
    public static TruckTransactionStage findStageById(String inStageId, TruckTransaction inTran) {
        // Returns the first stage whose id matches, or null when the transaction has no stage set
        // or nothing matches.
        TruckTransactionStage matchedTvStage = null;
        if (inTran.getTranStages() != null) {
            Iterator<TruckTransactionStage> itr = inTran.getTranStages().iterator();
            while (itr.hasNext() && matchedTvStage == null) {
                TruckTransactionStage ttStage = itr.next();
                if (ttStage.getTtstageId().equals(inStageId)) {
                    matchedTvStage = ttStage;
                }
            }
        }
        return matchedTvStage;
    }

    private static Set<TruckTransactionStage> ensureStages(TruckTransaction inTran) {
        // Creates the set on first use so appendStage always has a set to add to.
        if (inTran.getTranStages() == null) {
            inTran.setTranStages(new HashSet<TruckTransactionStage>());
        }
        return inTran.getTranStages();
    }


}
