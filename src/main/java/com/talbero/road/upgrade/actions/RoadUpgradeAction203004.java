/*
 * Changes the bl_item_qty column from a long type to double in road_truck_transactions and
 * road_ar_truck_transactions, through the framework db helper. Errors are only logged, never
 * thrown or added to the returned collector, so the upgrade run continues whatever happens.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.jdbc.BadSqlGrammarException;

/**
 * Modify the bl_item_qty columns to double
 */

public class RoadUpgradeAction203004 extends AbstractUpgradeAction {

    @SuppressWarnings({"CloneableClassWithoutClone"})
    public Integer getBuildNumber() {
        return BUILD_NUMBER;
    }

    public MessageCollector upgradeTask() {
        Level previousLevel = LOGGER.getLevel();
        LOGGER.setLevel(Level.INFO);
        
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        try {
            // The two alters run in order; if the first throws, the second is not attempted.
            _dbHelper.alterLongToDouble("road_truck_transactions", "bl_item_qty");
            _dbHelper.alterLongToDouble("road_ar_truck_transactions", "bl_item_qty");
        } catch (BadSqlGrammarException e) {
            LOGGER.error(e);

        } catch (Exception e) {
            LOGGER.error("Problem in changing the column bl_item_qty (road_truck_transactions, road_ar_truck_transactions ) fields to double : " + e);
        } finally {
            // Runs on every path, so the logger gets its earlier level back even after a caught
            // exception.
            LOGGER.setLevel(previousLevel);
        }
        
        return messageCollector;
    }

    private static final Integer BUILD_NUMBER = 203004;
    private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction203004.class);
}
