/*
 * Fetches the build 340011 action as a bean by its BEAN_ID, runs its upgradeTask and returns that
 * collector as this build's result, so both builds perform the same drops.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Runs the RoadUpgradeAction340011 upgrade again.
 */

public class RoadUpgradeAction360001 extends AbstractUpgradeAction {

    public Integer getBuildNumber() {
        return 360001;
    }

    @Nullable
    public MessageCollector upgradeTask() {
        LOGGER.warn("RoadUpgradeAction360001 action started");
        // The cast throws ClassCastException if the bean registered under that id has another
        // type.
        RoadUpgradeAction340011 upgradeAction = (RoadUpgradeAction340011) Roastery.getBean(RoadUpgradeAction340011.BEAN_ID);
        return upgradeAction.upgradeTask();
    }
    private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction360001.class);
}
