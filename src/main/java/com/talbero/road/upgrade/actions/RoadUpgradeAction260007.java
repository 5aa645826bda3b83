/*
 * Adds an index on appointment_nbr to road_truck_transactions unless an index on that column
 * already exists.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.DatabaseHelper;
import com.talbero.framework.persistence.IIndexManager;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 *
 * Add a new Index on appointment_nbr for the Road_truck_transactions table
 */
public class RoadUpgradeAction260007 extends AbstractUpgradeAction {
    private Integer _buildNumber = new Integer(260007);
    private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction260007.class);

    @Override
    public Integer getBuildNumber() {
        return _buildNumber;
    }
    
    @Nullable
    @Override
    public MessageCollector upgradeTask() {
        LOGGER.info("Upgrade RoadUpgradeAction260007 begin");
        // _dbHelper is inherited; without it the method logs an error and returns null rather than
        // a collector.
        if (null == _dbHelper) {
            //Should never be here
            LOGGER.error("RoadUpgradeAction260007 upgradeTask: Unable to do upgrade. dbHelper not available.");
            return null;
        }
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        
        String tableName       = "road_truck_transactions";
        String indexName       = "rdtrtrans_aptmn_nbr_idx";
        // Failures are logged and registered in the collector, so the caller receives messages
        // instead of an exception.
        try {
            addIndexIfNeeded(_dbHelper,  indexName, tableName, new String[]{"appointment_nbr"});
            LOGGER.warn("RoadUpgradeAction260007 upgradeTask: " + "completed !");
        } catch (Exception e) {
            LOGGER.warn("upgradeTask for action RoadUpgradeAction260007: failed upgrade - " + e);
            messageCollector.registerExceptions(e);
        }

        return messageCollector;
    }
    
    private static void addIndexIfNeeded(DatabaseHelper inDbHelper, String inIndexName, String inTableName, String[] inColumnNames) {
        // Existence is checked by table and column list, not by index name, so any index already
        // on appointment_nbr prevents creation whatever its name. The index manager bean is
        // fetched only when an index is to be added.
        if ((inDbHelper != null) && (inDbHelper.indexExists(inTableName, inColumnNames) == null)) {
              IIndexManager indexManager = (IIndexManager) Roastery.getBean("indexManager");
              indexManager.addIndex(inTableName, inIndexName, inColumnNames);
        }
    }
}
