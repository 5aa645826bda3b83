package com.talbero.road.business.api;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;

import java.util.Map;

/**
 * Truck turn time and trucks-in-yard statistics for the gate dashboards.
 */
public interface RoadStatistics {

    /**
     * Uses the day range 0 to 0 in the user's time zone for the end time, so every completed visit
     * in that range falls into one bucket.
     */
    Map calcTruckTurnTimes();

    /**
     * Counts open truck visits by transaction count (one, two, others) and by how long each has
     * been in the yard against the gadget's thresholds. The result goes back in the response as a
     * ValueObject under STATISTIC.
     */
    void getTrucksInYardGadget(BizRequest inRequest, BizResponse inOutResponse);

    /**
     * Does the same computation as getTrucksInYardGadget. Here the thresholds come from a plain
     * parameter map and the grouped counts are returned directly.
     */
    Map calcTrucksInYard(Map inParameters);
}
