/*
 * Widens road_truck_transactions.eqo_acc_type_id to a varchar length of 255 through the db helper.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;

public class RoadUpgradeAction2050 extends AbstractUpgradeAction {

    public Integer getBuildNumber() {
        return _buildNumber;
    }

    public MessageCollector upgradeTask() {
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();

        try {
            _dbHelper.alterVarcharColumnLength("road_truck_transactions", "eqo_acc_type_id", 255);
        }
        catch (Throwable e) {
            LOGGER.error(e);
            messageCollector.registerExceptions(e);
        }
        return messageCollector;
    }

    private Integer _buildNumber = 2050;

    private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction2050.class);
  
}
