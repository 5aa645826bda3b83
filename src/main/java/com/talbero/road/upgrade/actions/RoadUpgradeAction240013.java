/*
 * Makes the captured column of road_ar_truck_visit_images nullable through the db helper and
 * returns a message collector to which nothing is added.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;

public class RoadUpgradeAction240013 extends AbstractUpgradeAction {
    /**
     * getBuildNumber returns this value, 240013.
     */
    private Integer _buildNumber = new Integer(240013);
    private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction240013.class);

    public Integer getBuildNumber() {
        return this._buildNumber;
    }

    public MessageCollector upgradeTask() {
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        _dbHelper.makeColumnNullable("road_ar_truck_visit_images", "captured");
        return mc;
    }
}
