/*
 * Widens the varchar columns truck_aei_tag_id in road_ar_truck_visit_details and
 * road_truck_visit_details, and aei_tag_id in road_trucks, to length 40.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;

/**
 * Increase Column Size of truck_aei_tag_id and aei_tag_id to 40 column size
 */
public class RoadUpgradeAction250021 extends AbstractUpgradeAction {

    private Integer _buildNumber = new Integer(250021);
    private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction250021.class);

    public Integer getBuildNumber() {
        return _buildNumber;
    }

    /**
     * Exceptions from the column changes are not caught here, so they propagate to the caller; the
     * returned collector carries no messages.
     */
    public MessageCollector upgradeTask() {

        LOGGER.warn("RoadUpgradeAction250021 action is started");
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();

        // Each change is logged only after its call returns, so the last log line shows how far
        // the changes got.
        _dbHelper.alterVarcharColumnLength("road_ar_truck_visit_details", "truck_aei_tag_id", 40);
        LOGGER.warn("RoadUpgradeAction250021 action done: " + "Increasing Column Size of truck_aei_tag_id in road_ar_truck_visit_details");

        _dbHelper.alterVarcharColumnLength("road_truck_visit_details", "truck_aei_tag_id", 40);
        LOGGER.warn("RoadUpgradeAction250021 action done: " + "Increasing Column Size of truck_aei_tag_id in road_truck_visit_details");

        _dbHelper.alterVarcharColumnLength("road_trucks", "aei_tag_id", 40);
        LOGGER.warn("RoadUpgradeAction250021 action done: " + "Increasing Column Size of aei_tag_id in road_trucks");

        LOGGER.warn("RoadUpgradeAction250021 action is completed");
        return mc;
    }
}
