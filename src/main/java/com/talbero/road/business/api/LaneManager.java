/*
 * Declares lane bookkeeping with no behaviour of its own; every method works on a Lane, gate
 * position, visit or exchange area passed in. Most methods are void and none declares
 * BizViolation, so failures cannot come out of these calls as checked exceptions.
 */
package com.talbero.road.business.api;

import com.talbero.argo.business.atoms.LaneTruckStatusEnum;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.Lane;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.business.apihandler.TruckGatePosition;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.ScanSet;
import com.talbero.road.business.model.TruckAction;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;

import java.util.ArrayList;

/**
 * Keeps gate and exchange lanes in step with the truck visits in them: lane assignment, the truck in a
 * lane, its status and scans, and exchange area capacity. Looked up as the "laneManager" bean.
 */
public interface LaneManager {

    /**
     * Two forms: this one for a single transaction, the next for the whole visit; both take a
     * MessageLevel named for the case where no lane is found.
     */
    void assignExchangeLane(TruckTransaction inTran, MessageLevel inNoLaneMessageLevel);

    void assignExchangeLane(TruckVisitDetails inTvdtls, MessageLevel inNoLaneMessageLevel);

    /**
     * Returns a plain ArrayList of ValueObject rather than entities, one call covering an array of
     * gates for one stage id.
     */
    ArrayList<ValueObject> assignTrucks(Gate[] inGates, String inStage);

    void cleanupLanesForTruckVisit(TruckGatePosition inTrkGatePos, TruckVisitDetails inTvdtls);

    void clearTruckFromLanes(TruckVisitDetails inTvdtls, Lane inExcludelane);

    void recordTruckInLane(TruckGatePosition inTruckGatePosition, ScanSet inScan, TruckVisitDetails inTvdtls, String inTruckLicenseNbr, String inTruckId, String inBatNbr, Long inGosTvKey, boolean inTvdtlsRequired, boolean inCheckStageFail);

    void recordTruckLaneUsage(TruckGatePosition inTruckGatePosition, TruckVisitDetails inTvdtls);

    void maintainLaneTruckStatus(Lane inLane, boolean inEndOfStage, TruckAction inTruckAction);

    void maintainLaneTruckVisit(Lane inLane, TruckVisitDetails inLaneTruckVisit);

    /**
     * Same as the overload above, plus a stage id string.
     */
    void maintainLaneTruckVisit(Lane inLane, TruckVisitDetails inLaneTruckVisit, String inStageId);

    void clearScans(Lane inLane);

    void clearTruckInLane(Lane inLane, TruckVisitDetails inTvdtls);

    void clearAnyTruckFromLane(Lane inLane);

    void updateLaneTruckStatus(Lane inLane, LaneTruckStatusEnum inStatusEnum, TruckVisitDetails inTvdtls);

    /**
     * Capacity comes back as a boxed Long; the transtainer variant below also takes the visit
     * being handled.
     */
    Long exchangeAreaCapacity(ExchangeArea inXcharea);

    Long transtainerExchangeAreaCapacity(ExchangeArea inXcharea, TruckVisitDetails inTruckVisitDetails);

    boolean isTruckInLane(Lane inLane, TruckVisitDetails inTvdtls);
}
