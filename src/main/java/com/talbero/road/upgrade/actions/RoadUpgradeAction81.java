/*
 * Upgrade step for build 81 that widens road_truck_transactions.ctr_acc_type_id to a nullable
 * nvarchar of 15 characters on SQL Server or MySQL only. upgradeTask reads the database type, has
 * getIncreaseLengthSql build the dialect-specific ALTER statement and runs it through a
 * JdbcTemplate on the helper's data source. Any exception from the statement is wrapped as a
 * BizFailure and appended to the returned collector.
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

/**
 * Increase the Column ROAD TRANSACTIONS.TRAN_CTR_ACC_TYPE_ID.
 */

public class RoadUpgradeAction81 extends AbstractUpgradeAction {

    public Integer getBuildNumber() {
        return _buildNumber;
    }

    /**
     * Returns null for any type other than SQL Server or MySQL. Example: SQL Server with length 15
     * gives ALTER TABLE road_truck_transactions ALTER COLUMN ctr_acc_type_id nvarchar (15) NULL;
     */
    private String getIncreaseLengthSql(final String inTableName, final String inColName, final int inNewLength, final DatabaseType inDbType) {
        String s = null;
        if (DatabaseType.SQLSERVER.equals(inDbType)) {
            s =  "ALTER TABLE " + inTableName + " ALTER COLUMN "+ inColName+ "  nvarchar (" + inNewLength +") NULL; ";
        } else if (DatabaseType.MYSQL.equals(inDbType)) {
            // MySQL uses MODIFY COLUMN where SQL Server uses ALTER COLUMN; type and nullability
            // are the same.
            s =  "ALTER TABLE " + inTableName + " MODIFY COLUMN " + inColName + "  nvarchar (" + inNewLength +") NULL; ";
        }
        return s;
    }

    public MessageCollector upgradeTask() {

        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();

        final DatabaseType  dbType = _dbHelper.databaseType();

        if (null != _dbHelper && (DatabaseType.SQLSERVER.equals(dbType) || DatabaseType.MYSQL.equals(dbType))) {

            LOGGER.info("Increasing length of road_truck_transaction.ctr_acc_type_id tranCtrAccTypeId SQL Server");

            JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());

            try {
                String tableName = "road_truck_transactions";
                String colName = "ctr_acc_type_id";
                String updateSql =  getIncreaseLengthSql(tableName, colName, 15, dbType);

                jt.update(updateSql);
            } catch (BadSqlGrammarException e) {
                messageCollector.appendMessage(BizFailure.wrap(e));
            } catch (Exception e) {
                LOGGER.warn("addIndex: Problem increasing index: " + e);
                messageCollector.appendMessage(BizFailure.wrap(e));
            }
        }

        return messageCollector;
    }

    private Integer _buildNumber = new Integer(81);

    private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction81.class);
}
