/*
 * Declares how gate stage statistics for truck visits are recorded. Each stage gets a start call
 * and an end call, and trouble and cancel-or-close have calls of their own. Most calls come in two
 * forms: one takes the gate and visit as entities, the other takes a gate id and a visit gkey.
 */
package com.talbero.road.business.api;

import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckVisitDetails;

/**
 * Records per-stage statistics of truck visits: stage start, stage end, trouble, and cancel or close.
 */
public interface RoadStatsManager {

    /**
     * Same as the entity overload, with the gate given by id and the truck visit by gkey.
     */
    void recordStageStart(String inGateId, String inStageId, Long inTvGkey) throws BizViolation;

    /**
     * Entity form of stage start; unlike the id form, it declares no BizViolation.
     */
    void recordStageStart(Gate inGate, String inStageId, TruckVisitDetails inTv);

    /**
     * Id form of stage end; the gate is named by id and the truck visit by gkey.
     */
    void recordStageEnd(String inGateId, String inStageId, Long inTvGkey) throws BizViolation;

    /**
     * Entity form of stage end; it declares BizViolation, as the id form does.
     */
    void recordStageEnd(Gate inGate, String inStageId, TruckVisitDetails inTv) throws BizViolation;

    /**
     * Trouble has only an entity form, with no id-and-gkey overload.
     */
    void recordStageHadTrouble(Gate inGate, String inStageId, TruckVisitDetails inTv) throws BizViolation;

    /**
     * Canceled and closed visits both set the same canceled flag; the gate is not recorded.
     */
    void recordCanceledOrClosed(Gate inGate, TruckVisitDetails inTv);
}
