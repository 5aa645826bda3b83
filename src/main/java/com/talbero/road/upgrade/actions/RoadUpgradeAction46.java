/*
 * Supplies build number 46 and an upgrade step that changes nothing, returning a freshly created
 * message collector from the factory.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;

public class RoadUpgradeAction46 extends AbstractUpgradeAction {
    public Integer getBuildNumber() {
        return _buildNumber;
    }

    /**
     * Performs no changes.
     *
     * @return an empty message collector
     */
    public MessageCollector upgradeTask() {
        return MessageCollectorFactory.createMessageCollector();
    }

    /**
     * Held as an Integer instance and returned as is by getBuildNumber.
     */
    private Integer        _buildNumber = new Integer(46);
    private static final Logger    LOGGER       = Logger.getLogger(RoadUpgradeAction46.class);
}
