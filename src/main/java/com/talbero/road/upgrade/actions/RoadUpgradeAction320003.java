/*
 * Lets two appointment gate key columns hold nulls: tvappt_gate_gkey in road_ar_truck_visit_appt
 * and gate_gkey in road_ar_gate_appointment. Each column is altered only when _dbHelper reports
 * that it exists. Any failure is wrapped as BizFailure and thrown, and on success an empty
 * collector is returned.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class RoadUpgradeAction320003 extends AbstractUpgradeAction {

    private static final Integer BUILD_NUMBER = 320003;

    public Integer getBuildNumber() {
        return BUILD_NUMBER;
    }

    @Nullable
    public MessageCollector upgradeTask() {

        LOGGER.warn("RoadUpgradeAction320003 action is started");
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
		try{
            // The two checks are independent, so a missing first column does not stop the second
            // column from being altered.
            if (_dbHelper.columnExists("road_ar_truck_visit_appt", "tvappt_gate_gkey")) {
                _dbHelper.makeColumnNullable("road_ar_truck_visit_appt", "tvappt_gate_gkey");
            }
			if (_dbHelper.columnExists("road_ar_gate_appointment", "gate_gkey")) {
                _dbHelper.makeColumnNullable("road_ar_gate_appointment", "gate_gkey");
            }
		}catch(Exception e){
			LOGGER.error("Upgrade RoadUpgradeAction320003 failed");
			throw BizFailure.wrap(e);
		}
        LOGGER.warn("RoadUpgradeAction320003 action done: ");
        return messageCollector;
    }


    private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction320003.class);

}
