/*
 * Upgrade step for build 7015 that widens import_release_nbr to 30 characters in
 * road_gate_appointment and road_truck_transactions, logging start and completion at warn level.
 * The returned collector gets no messages, and nothing here catches errors from the helper.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;

/**
 * Upgrade to increase the field size of importRelaseNbr
 */

public class RoadUpgradeAction7015 extends AbstractUpgradeAction {
    public Integer getBuildNumber() {
        return _buildNumber;
    }

    public MessageCollector upgradeTask() {
        // Create a message collector
        LOGGER.warn("UpgradeAction7015 action is started");
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        // Increase the value of import_release_nbr to 30 characters
        _dbHelper.alterVarcharColumnLength("road_gate_appointment", "import_release_nbr", 30);
        // Runs only after the appointment table change returns, so if the first alteration throws
        // this one is never attempted.
        _dbHelper.alterVarcharColumnLength("road_truck_transactions", "import_release_nbr", 30);
        LOGGER.warn("UpgradeAction7015 action done: Increasing Column Size of import_release_nbr in road_gate_appointment");
        LOGGER.warn("UpgradeAction7015 action done: Increasing Column Size of import_release_nbr in road_truck_transactions");
        return messageCollector;
    }
    /**
     * Parses the string, giving the build number 7015.
     */
    private Integer _buildNumber = Integer.valueOf("7015");

   private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction7015.class);
}
