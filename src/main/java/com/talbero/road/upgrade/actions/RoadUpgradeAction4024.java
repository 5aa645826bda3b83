package com.talbero.road.upgrade.actions;

import com.talbero.framework.persistence.DatabaseType;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Increase the length of road_gate_stages.id to 60.
 */
public class RoadUpgradeAction4024 extends AbstractUpgradeAction {
    public Integer getBuildNumber() {
        return _buildNumber;
    }

    /**
     * Runs on every database type; dbType only selects the statement dialect.
     */
    public MessageCollector upgradeTask() {
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        final DatabaseType dbType = _dbHelper.databaseType();

        JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());
        try {

            String updateSql;

            // road_gate_stages.id
            updateSql = getIncreaseLengthSql("road_gate_stages", "id", 60, dbType);
            jt.update(updateSql);


        } catch (BadSqlGrammarException e) {
            // Grammar errors are recorded without logging. Other exceptions are logged and then
            // recorded.
            messageCollector.appendMessage(BizFailure.wrap(e));
        } catch (Exception e) {
            LOGGER.warn("Problem in increasing the column length for stageId in road_gate_stages" + e);
            messageCollector.appendMessage(BizFailure.wrap(e));
        }
        return messageCollector;
    }

    /**
     * Generate the SQL appropriate for a database type to increase the length of the specified column
     *
     * @param inTableName The name of the table
     * @param inColName   The name of the colum
     * @param inNewLength The new length of the column
     * @param inDbType    The database type
     * @return the SQL, or null for an unsupported database type
     */
    private String
    getIncreaseLengthSql(String inTableName, String inColName, int inNewLength, DatabaseType inDbType) {
        // The SQL Server and MySQL statements restate NOT NULL because ALTER COLUMN and MODIFY
        // COLUMN redefine the whole column. The Oracle MODIFY changes only the type, so the
        // existing constraint stays. Example: "ALTER TABLE road_gate_stages MODIFY ( id VARCHAR2
        // (60))".
        String s = null;

        if (DatabaseType.SQLSERVER.equals(inDbType)) {
            s = "ALTER TABLE " + inTableName + " ALTER COLUMN " + inColName +
                    "  nvarchar (" + inNewLength + ") NOT NULL; ";

        } else if (DatabaseType.MYSQL.equals(inDbType)) {
            s = "ALTER TABLE " + inTableName + " MODIFY COLUMN " + inColName +
                    "  nvarchar (" + inNewLength + ") NOT NULL; ";

        } else if (DatabaseType.ORACLE.equals(inDbType)) {
            s = "ALTER TABLE " + inTableName + " MODIFY ( " + inColName +
                " VARCHAR2 (" + inNewLength + "))";
        }

        return s;
    }



    private Integer        _buildNumber = new Integer(4024);
    private static final Logger    LOGGER       = Logger.getLogger(RoadUpgradeAction4024.class);
}
