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
 * Increase column size
 */
public class RoadUpgradeAction4004 extends AbstractUpgradeAction {
    public Integer getBuildNumber() {
        return _buildNumber;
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
        // Returns null for any type other than SQL Server or MySQL. Example:
        // ("road_truck_transactions", "line_id", 100, SQLSERVER) gives "ALTER TABLE
        // road_truck_transactions ALTER COLUMN line_id  nvarchar (100); ".
        String s = null;

        if (DatabaseType.SQLSERVER.equals(inDbType)) {
            s = "ALTER TABLE " + inTableName + " ALTER COLUMN " + inColName +
                    "  nvarchar (" + inNewLength + "); ";
        } else if (DatabaseType.MYSQL.equals(inDbType)) {
            s = "ALTER TABLE " + inTableName + " MODIFY COLUMN " + inColName +
                    "  nvarchar (" + inNewLength + "); ";
        }
        return s;
    }

    /**
     * Increase the lengths of various columns in road_truck_transactions on SQL Server and MySQL
     *
     * @return upgrade messages
     */
    public MessageCollector upgradeTask() {
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        DatabaseType dbType = _dbHelper.databaseType();

        // Only SQL Server and MySQL are altered. Other types get an empty collector and no log
        // line.
        if ((null != _dbHelper) && (((DatabaseType.SQLSERVER).equals(dbType)) || (DatabaseType.MYSQL).equals(dbType))) {
            LOGGER.warn("Increasing length of road_truck_transactions.tranLineId & tranTrkcId");
            JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());

            try {
                String tableName;
                String sql;
                tableName   = "road_truck_transactions";
                LOGGER.warn("begin update");

                // All five columns go to 100 and are altered one at a time. A failure skips the
                // later columns, so the earlier ones stay widened while the rest keep their old
                // length.
                sql = getIncreaseLengthSql(tableName, "line_id", 100, dbType);
                jt.update(sql);

                sql = getIncreaseLengthSql(tableName, "trkco_id", 100, dbType);
                jt.update(sql);

                sql = getIncreaseLengthSql(tableName, "shipper", 100, dbType);
                jt.update(sql);

                sql = getIncreaseLengthSql(tableName, "consignee", 100, dbType);
                jt.update(sql);

                sql = getIncreaseLengthSql(tableName, "sc_agent", 100, dbType);
                jt.update(sql);

                LOGGER.warn("end update");

            } catch (BadSqlGrammarException e) {
                // Grammar errors are recorded without logging. Other exceptions are logged and
                // then recorded.
                messageCollector.appendMessage(BizFailure.wrap(e));
            } catch (Exception e) {
                LOGGER.warn("Problem in increasing column size : " + e);
                messageCollector.appendMessage(BizFailure.wrap(e));
            }
        }

        return messageCollector;
    }

    /**
     * Build number this action is registered under.
     */
    private Integer        _buildNumber = new Integer(4004);
    private static final Logger    LOGGER       = Logger.getLogger(RoadUpgradeAction4004.class);
}
