/*
 * Multiplies app_window_open_hour and cutoff_hour by 60 in every row of road_appt_quota_rule with
 * one SQL update. The method returns an empty collector on success and throws on failure.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class RoadUpgradeAction320001 extends AbstractUpgradeAction {

    private Integer _buildNumber = new Integer(320001);

    public Integer getBuildNumber() {
        return _buildNumber;
    }

    @Nullable
    public MessageCollector upgradeTask() {

        LOGGER.warn("RoadUpgradeAction320001 action is started");
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        // The where 1 = 1 clause matches every row. Each run multiplies again, so a value of 8
        // becomes 480 after one run and 28800 after a second.
        String query= "update road_appt_quota_rule set app_window_open_hour = app_window_open_hour * 60, cutoff_hour = cutoff_hour * 60 where 1 = 1";
		try{
        _dbHelper.updateForObject(query);
		}catch(Exception e){
			LOGGER.error("Upgrade RoadUpgradeAction320001 failed");
			// The failure is wrapped as BizFailure and thrown, so the caller sees it directly and
			// the collector is never returned.
			throw BizFailure.wrap(e);
		}
        LOGGER.warn("RoadUpgradeAction320001 action done: ");
        return messageCollector;
    }


    private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction320001.class);

}
