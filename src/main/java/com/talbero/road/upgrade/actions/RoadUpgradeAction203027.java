/*
 * Registers geometry metadata for six anchor columns in the truck visit detail and truck
 * transaction tables and their road_ar_ counterparts. It does this by calling
 * createGeometryMetadataIfNeeded from SpatialUpgradeActionBase. upgradeTask raises logging to
 * INFO, makes the calls in a fixed order and reports any exception through the message collector
 * instead of throwing it.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.upgrade.SpatialUpgradeActionBase;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Creates geometry metadata for the pos_anchor columns of road_truck_visit_details and
 * road_ar_truck_visit_details, and for the chs_pos_anchor and ctr_pos_anchor columns of
 * road_truck_transactions and road_ar_truck_transactions.
 */
public class RoadUpgradeAction203027 extends SpatialUpgradeActionBase
{

    public Integer getBuildNumber()
    {
        return BUILD_NUMBER;
    }
    
    public MessageCollector upgradeTask()
    {          
        Level previousLevel = LOGGER.getLevel();        
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        LOGGER.setLevel(Level.INFO);
        
        LOGGER.info("Upgrade RoadUpgradeAction203027 begin");
        
        // With no db helper the method returns null rather than a collector. This return comes
        // before the try, so the finally below does not run for it.
        if (null == _dbHelper)
        { 
            LOGGER.error("RoadUpgradeAction203027 upgradeTask: Unable to do upgrade. dbHelper not available.");
            return null;
        }
        
        try
        { 
            // All six calls share one try block: the first exception stops the rest, so columns
            // listed after a failing one get no metadata in this run.
            createGeometryMetadataIfNeeded("road_truck_visit_details", "pos_anchor");
            createGeometryMetadataIfNeeded("road_truck_transactions", "chs_pos_anchor");
            createGeometryMetadataIfNeeded("road_truck_transactions", "ctr_pos_anchor");
            
            createGeometryMetadataIfNeeded("road_ar_truck_visit_details", "pos_anchor");
            createGeometryMetadataIfNeeded("road_ar_truck_transactions", "chs_pos_anchor");
            createGeometryMetadataIfNeeded("road_ar_truck_transactions", "ctr_pos_anchor");
            
            LOGGER.info("Upgrade RoadUpgradeAction203027 end");
        } 
        catch (Exception upgradeException)
        {
            LOGGER.error("upgradeTask for action RoadUpgradeAction203027" +
                         ": failed upgrade - " + upgradeException.getMessage());
            // The exception is recorded and the collector returned at once; the finally block
            // still restores the logger level before the method exits.
            messageCollector.registerExceptions(upgradeException);
            return messageCollector;
        } 
        finally
        {
            LOGGER.setLevel(previousLevel);
        }
        return messageCollector;         
    }
    
    private static final Integer BUILD_NUMBER = 203027;
    private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction203027.class);
   
}
