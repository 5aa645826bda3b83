/*
 * Upgrade step for build 302017. It replaces the index on the original-gkey column of
 * road_ar_documents with one under a fixed name. upgradeTask first checks that the database helper
 * is set. It then drops any index on that column and asks the indexManager bean to add the named
 * index only if the drop reported true. Failures from either step are logged and registered on the
 * returned collector instead of being thrown.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.IIndexManager;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Drops an existing index on TVDTLS_ORIGINAL_GKEY of road_ar_documents and, if one was dropped,
 * recreates it as doc_ar_tvd_orn_gkey_idx.
 */

public class RoadUpgradeAction302017 extends AbstractUpgradeAction {

    public Integer getBuildNumber() {
        return _buildNumber;
    }

    /**
     * Executes the actual upgrade task.
     */

    @Nullable
    public MessageCollector upgradeTask() {
        LOGGER.info("Upgrade RoadUpgradeAction302017 begin");
        // Without a helper the method returns null rather than an empty message collector.
        if (null == _dbHelper) {
            LOGGER.error("RoadUpgradeAction302017 upgradeTask: Unable to do upgrade. dbHelper not available.");
            return null;
        }
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        String tableName = "road_ar_documents";
        String indexName = "doc_ar_tvd_orn_gkey_idx";
        String colName = "TVDTLS_ORIGINAL_GKEY";
        try {
            // When this reports false, the add step below is skipped, so no index is created on
            // this run.
            boolean indexDeleted = _dbHelper.dropIndexIfExists(tableName, new String[]{colName});
            // This log line runs whether or not an index was actually dropped.
            LOGGER.warn("RoadUpgradeAction302017 upgradeTask: Index Drop completed !");
            if (indexDeleted) {
                IIndexManager indexManager = (IIndexManager) Roastery.getBean("indexManager");
                indexManager.addIndex(tableName, indexName, new String[]{colName});
                LOGGER.warn("RoadUpgradeAction302017 upgradeTask: Create Index completed !");
            }
        } catch (Exception e) {
            // Exceptions from the drop or the add are caught here and registered on the collector,
            // and the method still returns normally.
            LOGGER.warn("upgradeTask for action RoadUpgradeAction302017: failed upgrade - " + e);
            messageCollector.registerExceptions(e);
        }
        return messageCollector;
    }

    /**
     * Build number of this upgrade action.
     */
    private Integer _buildNumber = new Integer(302017);
    private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction302017.class);

}
