package com.talbero.road.upgrade.actions;

import com.talbero.framework.persistence.DatabaseType;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.core.JdbcTemplate;

public class RoadUpgradeAction230004 extends AbstractUpgradeAction {
    public Integer getBuildNumber() {
        return _buildNumber;
    }

    /**
     * Needs a non-null helper. It is used before the try, so a missing helper throws out of this
     * method instead of being collected.
     */
    public MessageCollector upgradeTask() {
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();

        DatabaseType dbType = _dbHelper.databaseType();
        new JdbcTemplate(_dbHelper.getDataSource());

        // Grammar errors and any other exception are both recorded in the collector, so the
        // upgrade run goes on.
        try {
            if (DatabaseType.SQLSERVER.equals(dbType) || DatabaseType.MYSQL.equals(dbType) || DatabaseType.ORACLE.equals(dbType)) {
            }
        } catch (BadSqlGrammarException e) {
            // May have already been done, if so we will get an exception here, and we will just ignore it.
            messageCollector.appendMessage(BizFailure.wrap(e));

        } catch (Exception e) {
            // Catch all so that we don't stop the application just because we could not drop this constraint.
            LOGGER.warn("Error removing null constraint in road_gate_appointment" + e);
            messageCollector.appendMessage(BizFailure.wrap(e));
        }
        return messageCollector;
    }

    private Integer _buildNumber  = 230004;
    private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction230004.class);
}
