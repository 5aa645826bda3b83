package com.talbero.road.upgrade.actions;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;

/**
 * Change the document data and layout columns to nvarchar.
 */
public class RoadUpgradeAction203010 extends AbstractUpgradeAction {
    
    public Integer getBuildNumber() {
        return _buildNumber;
    }
    
    /**
     * Each column change has its own try, so a failure on one table, such as a column already
     * changed, does not skip the others. Errors are only logged and the collector is always
     * returned empty.
     */
    public MessageCollector upgradeTask() {
        LOGGER.info(" :Upgrade 203010 begin: ");
        
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        
        try {
            // The same length is used for all three columns.
            _dbHelper.modifyToNvarchar("road_documents", "doc_data", 100000000);
        } catch (Exception e) {
            // Maybe it has already been changed. Ignore the error.
            LOGGER.error(e);
        }

        try {
            _dbHelper.modifyToNvarchar("road_document_types", "layout", 100000000);
        } catch (Exception e) {
            // Maybe it has already been changed. Ignore the error.
            LOGGER.error(e);
        }
        
        try {
            _dbHelper.modifyToNvarchar("road_ar_documents", "doc_data", 100000000);
        } catch (Exception e) {
            // Maybe it has already been changed. Ignore the error.
            LOGGER.error(e);
        }
        
        LOGGER.info(" :Upgrade 203010 end: ");
        return messageCollector;
    }
    
    private Integer _buildNumber = 203010;
    private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction203010.class);
}
