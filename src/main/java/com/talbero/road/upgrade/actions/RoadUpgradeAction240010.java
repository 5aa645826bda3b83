/*
 * Widens the varchar column driver_name to length 60 in two truck visit detail tables, one after
 * the other, through the db helper. Each step is logged at WARN, and the method returns a message
 * collector to which nothing is added.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;

/**
 *  Increase size of driver_name column in two tables (road_ar_truck_visit_details and road_truck_visit_details)
 */
public class RoadUpgradeAction240010 extends AbstractUpgradeAction {

   /**
    * getBuildNumber returns this value, 240010.
    */
   private Integer _buildNumber = new Integer(240010);
   private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction240010.class);

   public Integer getBuildNumber() {
       return this._buildNumber;
   }

   public MessageCollector upgradeTask() {
       LOGGER.warn("RoadUpgradeAction240010 action is started");
       // Returned as created; neither column change adds a message to it.
       MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();

       _dbHelper.alterVarcharColumnLength("road_ar_truck_visit_details", "driver_name", 60);
       LOGGER.warn("RoadUpgradeAction240010 action done: Increasing Column Size of driver_name in road_ar_truck_visit_details");

       // Same change as above, made on the second table after the first one is done.
       _dbHelper.alterVarcharColumnLength("road_truck_visit_details", "driver_name", 60);
       LOGGER.warn("RoadUpgradeAction240010 action done: Increasing Column Size of driver_name in road_truck_visit_details");

       LOGGER.warn("RoadUpgradeAction240010 action is completed");
       return messageCollector;
   }
}
