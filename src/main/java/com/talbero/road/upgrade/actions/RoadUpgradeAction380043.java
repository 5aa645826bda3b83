/*
 * Drops the unique constraint on the nbr column of road_ar_truck_visit_appt when one is found, and
 * only logs when none exists. The whole step is skipped without a message when _dbHelper is null.
 * Exceptions are registered on the returned collector instead of being thrown, and the success
 * line is logged only when the collector holds no error.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;

/**
 * This Update is to remove the unique constraint from the road_ar_truck_visit_appt.nbr
 */
public class RoadUpgradeAction380043 extends AbstractUpgradeAction {
    public static final String BEAN_ID = "roadUpgradeAction380043";

    public Integer getBuildNumber() {
        return _buildNumber;
    }
    public MessageCollector upgradeTask() {
        LOGGER.info("UpgradeTask: RoadUpgradeAction380043 Begins.");
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        try {
            if (_dbHelper != null) {
                String tableName = "road_ar_truck_visit_appt";
                String[] columnNames = {"nbr"};
                // The lookup supplies the constraint name for the log and also serves as the
                // existence check. A rerun after the drop therefore finds nothing and only logs.
                String existingConstraint = _dbHelper.findUniqueConstraintNameByColumnNames("road_ar_truck_visit_appt", columnNames);
                if (existingConstraint != null) {
                    _dbHelper.dropUniqueConstraintByColumnNames("road_ar_truck_visit_appt", columnNames);
                    LOGGER.info("Dropped unique constraint " + existingConstraint + " from road_ar_truck_visit_appt ");
                } else {
                    LOGGER.info("No unique constraint found for road_ar_truck_visit_appt.nbr");
                }
            }
        }catch (Exception e) {
            messageCollector.registerExceptions(e);
            LOGGER.warn("RoadUpgradeAction380043 Exception Occurs : " + e.getMessage());
        }
        if(!messageCollector.hasError()){
            LOGGER.info("UpgradeTask: RoadUpgradeAction380043 Completed Successfully.");
        }

        return messageCollector;
    }
    private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction380043.class);
    /**
     * Although it is declared after the methods, this initializer runs when the object is
     * constructed, so getBuildNumber returns 380043.
     */
    private Integer _buildNumber = new Integer(380043);
}
