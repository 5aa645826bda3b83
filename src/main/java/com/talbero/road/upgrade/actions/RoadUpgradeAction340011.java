/*
 * Applies one helper method, findAndDropFK, to two tables: TV_GKEY on ROAD_GATE_LANES, and the
 * entry, exchange, exit and trouble lane columns on ROAD_TRUCK_VISIT_DETAILS. Nothing is caught
 * here, so helper failures reach the caller, and the collector returned stays empty.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Drops the foreign keys and their indexes on the gate lane and truck visit lane columns.
 */

public class RoadUpgradeAction340011 extends AbstractUpgradeAction {
    /**
     * RoadUpgradeAction360001 fetches this action by this bean id and runs its upgradeTask a
     * second time.
     */
    public static final String BEAN_ID = "roadUpgradeAction340011";
    public Integer getBuildNumber() {
        return 340011;
    }

    @Nullable
    public MessageCollector upgradeTask() {
        LOGGER.warn("RoadUpgradeAction340011 action started");
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        String tableName = "ROAD_GATE_LANES";
        String[] lanesColumnList = {"TV_GKEY"};
        findAndDropFK(tableName, lanesColumnList);
        tableName = "ROAD_TRUCK_VISIT_DETAILS";
        String[] tvColumnList = {"ENTRY_LANE_GKEY", "EXCHANGE_LANE_GKEY", "EXIT_LANE_GKEY", "TROUBLE_LANE_GKEY"};
        findAndDropFK(tableName, tvColumnList);
        LOGGER.warn("RoadUpgradeAction340011 action completed");
        return messageCollector;
    }

    /**
     * Passes the whole column list for one table to _dbHelper in a single call, first dropping the
     * foreign keys and then the indexes on those columns.
     */
    private void findAndDropFK(String inTableName, String[] inColumnList){

            _dbHelper.dropFKConstraintByColumnNames(inTableName, inColumnList);
            _dbHelper.dropIndexIfExists(inTableName, inColumnList);

    }
private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction340011.class);
}
