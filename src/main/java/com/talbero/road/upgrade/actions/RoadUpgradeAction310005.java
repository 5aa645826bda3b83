/*
 * Widens the varchar column commodity_id of road_ar_truck_transactions to 255 characters with a
 * single _dbHelper call, logging at WARN around it. The collector returned is created empty, and
 * nothing is added to it.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;

/**
 * Increased Size of commodity_id to 255.
 */
public class RoadUpgradeAction310005 extends AbstractUpgradeAction {

    private Integer _buildNumber = new Integer(310005);

    public Integer getBuildNumber() {
        return _buildNumber;
    }

    public MessageCollector upgradeTask() {

        LOGGER.warn("RoadUpgradeAction310005 action is started");
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        // There is no null check on _dbHelper and no catch here, so any exception from the alter
        // goes to the caller and not onto the collector.
        _dbHelper.alterVarcharColumnLength("road_ar_truck_transactions", "commodity_id", 255);
        LOGGER.warn("RoadUpgradeAction310005 action done: Increasing Column Size of commodity_id in road_ar_truck_transactions");
        LOGGER.warn("RoadUpgradeAction310005 action is completed");
        return messageCollector;
    }

    private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction310005.class);
}
