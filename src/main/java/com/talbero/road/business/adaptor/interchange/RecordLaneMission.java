/*
 * Writes a text summary of the truck's next moves at a stage and exchange area onto the gate lane,
 * and keeps the matching exchange lane's move counters in step. Each move appears as `-` for a
 * receival, `+` for a delivery or `?` otherwise, followed by its equipment number, joined by ", ".
 * When there are no moves, the mission and both counters are cleared. Nothing happens when no lane
 * is given.
 */
package com.talbero.road.business.adaptor.interchange;

import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.model.Lane;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;
import com.talbero.road.portal.configuration.CachedGateStage;

/**
 * Records the truck's pending moves as the lane mission and updates the exchange lane move counts.
 */
public class RecordLaneMission extends BaseGateTaskAdaptor
        implements GateConfigurationParameterConstants {

    public static final String BEAN_ID = "recordLaneMission";

    /**
     * Fetches the adaptor bean registered under `BEAN_ID`.
     */
    public static RecordLaneMission getAdaptor() {
        return (RecordLaneMission) getAdaptor(BEAN_ID);
    }

    /**
     * Unpacks the holder so the four-argument overload can also be called directly with the truck
     * visit, lane, stage and area id.
     */
    public void execute(TransactionAndVisitHolder inDao) {

        execute (inDao.getTv(), inDao.getLane(), inDao.getStage(), inDao.getExchangeAreaId());
    }

    public void execute(TruckVisitDetails inTvdtls, Lane inLane,
                        CachedGateStage inStage, String inExchangeAreaId) {

        // Left null until the first move, so no separator is written before the first entry. For
        // example, a receival of A followed by a delivery of B gives "-A, +B".
        StringBuilder mission = null;
        if (inLane != null) {
            int moveCtr = 0;
            for (TruckTransaction tran : inTvdtls.getNextTransactionsForStageAndExchangeArea(inStage, inExchangeAreaId)) {
                char actionChar;
                if (tran.isReceival()) {
                    actionChar = '-';
                } else if (tran.isDelivery()) {
                    actionChar = '+';
                } else {
                    actionChar = '?';
                }
                if (mission == null) {
                    mission = new StringBuilder("");
                } else {
                    mission = mission.append(", ");
                }
                mission = mission.append(actionChar).append(tran.getEqNbr());
                moveCtr++;
            }

            final ExchangeLane xchln = ExchangeLane.resolveFromLane(inLane);
            // The string is non-empty whenever at least one move was found, because every move
            // writes an action character.
            if (mission != null && mission.length() > 0) {
                inLane.setLaneMission(mission.toString());
                if (xchln != null) {
                    // The total is set only while it is null, so it keeps the first count
                    // recorded. For example, a first run with 3 moves gives count 3 and to-go 3,
                    // and a later run with 1 move leaves count 3 and sets to-go to 1.
                    if (xchln.getXchlnMoveCount() == null) {
                        xchln.setXchlnMoveCount(moveCtr);
                    }
                    xchln.setXchlnMovesToGo(moveCtr);
                }
            } else {
                // An empty mission resets both counters to null, so the next non-empty run sets
                // the total again.
                inLane.setLaneMission(null);
                if (xchln != null) {
                    xchln.setXchlnMoveCount(null);
                    xchln.setXchlnMovesToGo(null);
                }
            }
        }
    }
}
