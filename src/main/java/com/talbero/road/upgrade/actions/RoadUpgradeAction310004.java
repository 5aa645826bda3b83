/*
 * Rebuilds the single-column index doc_ar_tvd_orn_gkey_idx through two collaborators. _dbHelper
 * removes the foreign key and any existing index by column name, and the indexManager bean from
 * Roastery then adds the named index. A failure in any step is logged at WARN and registered on
 * the returned collector rather than thrown.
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
 * Drops both the FK and the existing index on road_ar_documents.TVDTLS_ORIGINAL_GKEY
 * and then recreates the index on the same column.
 */
public class RoadUpgradeAction310004 extends AbstractUpgradeAction {

    private Integer _buildNumber = new Integer(310004);

    public Integer getBuildNumber() {
        return _buildNumber;
    }

    @Nullable
    public MessageCollector upgradeTask() {
        LOGGER.info("Upgrade RoadUpgradeAction310004 begin");

        // Returns null before any collector exists when there is no helper.
        if (null == _dbHelper) {
            LOGGER.error("RoadUpgradeAction310004 upgradeTask: Unable to do upgrade. dbHelper not available.");
            return null;
        }
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        String tableName = "road_ar_documents";
        String indexName = "doc_ar_tvd_orn_gkey_idx";
        String colName = "TVDTLS_ORIGINAL_GKEY";

        try {
            // The steps run in a fixed order: FK, then old index, then new index. If an earlier
            // step throws, the later ones are skipped and the table may be left without the index.
            _dbHelper.dropFKConstraintByColumnNames(tableName, new String[]{colName});
            _dbHelper.dropIndexIfExists(tableName, new String[]{colName});
            LOGGER.info("RoadUpgradeAction310004 upgradeTask: Index Drop completed !");

            // The same table, column and index name strings are passed to the index manager, so
            // the new index sits on exactly the column that was cleared above.
            IIndexManager indexManager = (IIndexManager)Roastery.getBean("indexManager");
            indexManager.addIndex(tableName, indexName, new String[]{colName});
            LOGGER.info("RoadUpgradeAction310004 upgradeTask: Create Index completed !");
        } catch (Exception e) {
            LOGGER.warn("upgradeTask for action RoadUpgradeAction310004: failed upgrade - " + e);
            messageCollector.registerExceptions(e);
        }
        return messageCollector;

    }
    private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction310004.class);
}
