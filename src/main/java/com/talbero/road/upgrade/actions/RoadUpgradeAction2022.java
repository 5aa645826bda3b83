/*
 * Widens road_truck_transactions.vent_units to nvarchar(40) NULL on SQL Server and MySQL. The
 * statement text comes from getIncreaseLengthSql, which uses ALTER COLUMN on SQL Server and MODIFY
 * COLUMN on MySQL. On any other database a failure message is added to the collector instead. With
 * a null _dbHelper nothing runs and an empty collector is returned.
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

public class RoadUpgradeAction2022 extends AbstractUpgradeAction {

	private Integer _buildNumber = new Integer(2022);
	private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction2022.class);

	/**
	 * Returns the build number
	 */
	public Integer getBuildNumber() {
		return _buildNumber;
	}
	
	/**
	 * Returns null for any type other than SQL Server or MySQL. upgradeTask calls it only for
	 * those two, so the null is never executed. For SQL Server with a length of 40 it yields
	 * "ALTER TABLE road_truck_transactions ALTER COLUMN vent_units  nvarchar (40) NULL; ".
	 */
	private String getIncreaseLengthSql(String inTableName, String inColName, int inNewLength, DatabaseType inDbType) {
		String s = null;
		if (DatabaseType.SQLSERVER.equals(inDbType)) {
			s = "ALTER TABLE " + inTableName + " ALTER COLUMN " + inColName + "  nvarchar (" + inNewLength + ") NULL; ";
			
		} else if (DatabaseType.MYSQL.equals(inDbType)) {
			s = "ALTER TABLE " + inTableName + " MODIFY COLUMN " + inColName + "  nvarchar (" + inNewLength + ") NULL; ";

		}
		return s;
	}
	
	/**
	 * Increase the length of the vent_units column to 40
	 */
	public MessageCollector upgradeTask() {

		MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();

		if (null != _dbHelper) {
             DatabaseType dbType = _dbHelper.databaseType();

             if (DatabaseType.SQLSERVER.equals(dbType) || DatabaseType.MYSQL.equals(dbType)) {

			
                LOGGER.info("RoadUpgradeAction2022: Increasing length of road_truck_transaction.vent_units field to 40");
                JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());

                try {
                    String tableName = "road_truck_transactions";
                    String columnName = "vent_units";
                    int len = 40;

                    String updateSql = getIncreaseLengthSql(tableName, columnName, len, dbType);
                    jt.update(updateSql);

                } catch (BadSqlGrammarException bzFailure) {
                    // A grammar error from the database is wrapped and recorded without a log
                    // entry.
                    messageCollector.appendMessage(BizFailure.wrap(bzFailure));
                } catch (Exception e) {
                    // Any other failure is logged as a warning, then wrapped and recorded.
                    LOGGER.warn("RoadUpgradeAction2022: Problem increasing length of vent_units field: "+e);
                    messageCollector.appendMessage(BizFailure.wrap(e));
                }
             }
             else  {
                 LOGGER.warn("RoadUpgradeAction2022: Problem increasing length of vent_units field. Unsupported db type: "+dbType);
                 // An unsupported database is reported as a failure in the collector rather than
                 // skipped silently.
                 messageCollector.appendMessage(BizFailure.create("RoadUpgradeAction2022: Problem increasing length of vent_units field. Unsupported db type: "+dbType));
             }
		  }

		return messageCollector;

	}

}
