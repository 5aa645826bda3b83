/*
 * Upgrade step for build 302018. It widens the commodity_id varchar column of
 * road_ar_truck_transactions to 255 and returns a message collector. There is no try block, so any
 * exception from the alter call propagates out of upgradeTask.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;

/**
 * Increases the length of commodity_id in road_ar_truck_transactions to 255.
 */

public class RoadUpgradeAction302018 extends AbstractUpgradeAction {

    public Integer getBuildNumber() {
        return _buildNumber;
    }

    /**
     * Executes the actual upgrade task.
     */
    public MessageCollector upgradeTask() {
        LOGGER.warn("RoadUpgradeAction302018 action is started");
        // The collector is created before the alter and returned without any messages added.
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        // The new length is the fixed value 255, applied through the inherited database helper.
        _dbHelper.alterVarcharColumnLength("road_ar_truck_transactions", "commodity_id", 255);
        LOGGER.warn("RoadUpgradeAction302018 action done: Increasing Column Size of commodity_id in road_ar_truck_transactions");
        LOGGER.warn("RoadUpgradeAction302018 action is completed");
        return messageCollector;
    }

    /**
     * Build number of this upgrade action.
     */
    private Integer _buildNumber = new Integer(302018);
    private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction302018.class);

}
