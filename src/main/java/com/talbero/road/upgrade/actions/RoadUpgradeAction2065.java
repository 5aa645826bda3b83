/*
 * Widens road_truck_drivers.email_address to nullable nvarchar(255) on SQL Server or MySQL.
 * getIncreaseLengthSql builds the dialect-specific ALTER statement, and upgradeTask runs it
 * through a JdbcTemplate, turning failures into BizFailure messages in the returned collector.
 * Other databases, or a missing db helper, make the method return the collector with nothing run
 * or added.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.framework.persistence.DatabaseType;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.core.JdbcTemplate;

public class RoadUpgradeAction2065 extends AbstractUpgradeAction {
    public Integer getBuildNumber() {
        return _buildNumber;
    }

    /**
     * Example: for road_truck_drivers, email_address and 255 on SQL Server the result is ALTER
     * TABLE road_truck_drivers ALTER COLUMN email_address  nvarchar (255) NULL; and the MySQL form
     * differs only by using MODIFY COLUMN. Any other type returns null.
     */
    private String getIncreaseLengthSql(String inTableName, String inColName, int inNewLength, DatabaseType inDbType) {
        String s= null;
        if (DatabaseType.SQLSERVER.equals(inDbType)) {
            s= "ALTER TABLE " +inTableName+ " ALTER COLUMN "+inColName+"  nvarchar (" +inNewLength+ ") NULL; ";
        } else if (DatabaseType.MYSQL.equals(inDbType)) {
            s= "ALTER TABLE " +inTableName+ " MODIFY COLUMN "+inColName+"  nvarchar (" +inNewLength+ ") NULL; ";
        }
        return s;
    }

    public MessageCollector upgradeTask() {
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        // The type is read only when a helper exists; a null helper yields a null type, which
        // fails the check below.
        DatabaseType dbType = _dbHelper != null ? _dbHelper.databaseType() : null;
        if (null != _dbHelper && (DatabaseType.SQLSERVER.equals(dbType) || DatabaseType.MYSQL.equals(dbType))) {
            LOGGER.info("Increasing length of road_truck_drivers.email_address SQL Server");
            JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());
            try {
                String tableName = "road_truck_drivers";
                String updateSql = getIncreaseLengthSql(tableName, "email_address", 255, dbType);
                jt.update(updateSql);
            } catch (BadSqlGrammarException e) {
                // May have already been done,  if so we will get an exception here, and we will just ignore it.
                messageCollector.appendMessage(BizFailure.wrap(e));
            } catch (Exception e) {
                // Catch all so that we don't stop the application just because we could not alter this column.
                LOGGER.warn("addIndex: Problem increasing index: " + e);
                // Failures other than bad grammar are also logged at warn level before being
                // collected.
                messageCollector.appendMessage(BizFailure.wrap(e));
            }
        }
        return messageCollector;
    }

    private Integer _buildNumber = 2065;
    private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction2065.class);
}
