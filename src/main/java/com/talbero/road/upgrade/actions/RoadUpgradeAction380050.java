/*
 * Drops the unique constraint on the id column of road_ar_gate_appointment if the helper finds
 * one; otherwise it just logs that none exists. A null _dbHelper skips the work without any
 * message. Any exception lands on the returned collector, and the completion message appears only
 * when that collector reports no error.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;

/**This Update is to remove the unique constraint from the road_ar_gate_appointment.id
 */
public class RoadUpgradeAction380050 extends AbstractUpgradeAction {
    public static final String BEAN_ID = "roadUpgradeAction380050";

    public Integer getBuildNumber() {
        return _buildNumber;
    }

    public MessageCollector upgradeTask() {
        LOGGER.info("UpgradeTask: RoadUpgradeAction380050 Begins.");
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        try {
            if (_dbHelper != null) {
                String tableName = "road_ar_gate_appointment";
                String[] columnNames = {"id"};
                // A null name means no unique constraint covers id, so the drop is skipped and
                // repeated runs do no harm.
                String existingConstraint = _dbHelper.findUniqueConstraintNameByColumnNames("road_ar_gate_appointment", columnNames);
                if (existingConstraint != null) {
                    _dbHelper.dropUniqueConstraintByColumnNames("road_ar_gate_appointment", columnNames);
                    LOGGER.info("Dropped unique constraint " + existingConstraint + " from road_ar_gate_appointment ");
                } else {
                    LOGGER.info("No unique constraint found for road_ar_gate_appointment.id");
                }
            }
        }catch (Exception e) {
            messageCollector.registerExceptions(e);
            LOGGER.warn("RoadUpgradeAction380050 Exception Occurs : " + e.getMessage());
        }
        if(!messageCollector.hasError()){
            LOGGER.info("UpgradeTask: RoadUpgradeAction380050 Completed Successfully.");
        }

        return messageCollector;
    }
    private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction380050.class);
    /**
     * The initializer runs at construction despite its position after the methods, so
     * getBuildNumber returns 380050.
     */
    private Integer _buildNumber = new Integer(380050);
}
