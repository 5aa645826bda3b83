package com.talbero.road.upgrade.actions;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Increase the length of the ID column in the road_truck_actions table.
 */

public class RoadUpgradeAction230014 extends AbstractUpgradeAction {
    public Integer getBuildNumber() {
        return _buildNumber;
    }

    /**
     * Widens road_truck_actions.id to 20 characters. The helper must be non-null, because it is
     * used before the try and a missing one throws out of this method.
     */
    public MessageCollector upgradeTask() {
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();

        _dbHelper.databaseType();
        new JdbcTemplate(_dbHelper.getDataSource());

        // Grammar errors and any other exception are both recorded in the collector rather than
        // thrown.
        try {
            //altering column id from road_truck_actions table
            _dbHelper.alterVarcharColumnLength("road_truck_actions", "id", 20);
        } catch (BadSqlGrammarException e) {
            // May have already been done, if so we will get an exception here, and we will just ignore it.
            messageCollector.appendMessage(BizFailure.wrap(e));

        } catch (Exception e) {
            // Catch all so that we don't stop the application just because we could not alter this column.
            LOGGER.warn("Error removing null constraint in road_gate_appointment" + e);
            messageCollector.appendMessage(BizFailure.wrap(e));
        }
        return messageCollector;
    }

    private Integer _buildNumber  = 230014;
    private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction230014.class);
}
