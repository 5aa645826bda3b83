/*
 * Gives each row in road_truck_drivers an id, then adds a unique constraint on (id,
 * reference_set). Ids are filled in priority order: card id, then licence number alone, then
 * licence state and number, then name, then gkey. After the card step, each step fills only ids
 * that are still null. Each statement's failure is logged and added to the returned
 * MessageCollector rather than thrown, so later statements still run.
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

public class RoadUpgradeAction3019 extends AbstractUpgradeAction {
	public Integer getBuildNumber() {
		return _buildNumber;
	}

	private String createUniqueConstraintSql(String inTableName, String inCol1, String inCol2, String inKeyName) {
	    // Example: ("road_truck_drivers", "id", "reference_set", "uq_tckdrv_idx") gives "ALTER
	    // TABLE road_truck_drivers ADD CONSTRAINT uq_tckdrv_idx UNIQUE (id, reference_set)".
	    return "ALTER TABLE " + inTableName + " ADD CONSTRAINT " + inKeyName + " UNIQUE (" + inCol1 + ", " + inCol2 + ")";
    }
	/**
	 * Only the table and key names are used; the column arguments do not appear in the SQL.
	 */
	private String createDropConstraintSql(String inTableName, String inCol1, String inCol2, String inKeyName) {
	    return "ALTER TABLE " + inTableName + " DROP CONSTRAINT " + inKeyName;
    }
	/**
	 * Uses JDBC to populate TRUCK_DRIVERS.id
	 */
	public MessageCollector upgradeTask() {
		MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();

		// The database type is passed to concatSQLString so the helper can build the concatenation
		// for that database.
		DatabaseType dbType = _dbHelper.databaseType();
		String[] idComponentsCard = { "'card='", "card_id"};
		// This step has no "id is null" test, so every row with a card gets id 'card=' plus
		// card_id, for example card=X123, replacing any earlier id.
		executeSql("update road_truck_drivers set id = " + _dbHelper.concatSQLString(idComponentsCard, dbType) + " where card_id is not null", messageCollector);

		String[] idComponentsLicense = { "'license=:'", "driver_license_nbr"};
		// A licence with no state gives, for example, license=:D55.
		executeSql("update road_truck_drivers set id = " + _dbHelper.concatSQLString(idComponentsLicense, dbType) + " where id is null and driver_license_nbr is not null and driver_license_state is null", messageCollector);

		String[] idComponentsLicenseAndState = { "'license='", "driver_license_state", "':'", "driver_license_nbr"};
		// A licence with a state gives, for example, license=TX:D55.
		executeSql("update road_truck_drivers set id = " + _dbHelper.concatSQLString(idComponentsLicenseAndState, dbType) + " where id is null and driver_license_nbr is not null and driver_license_state is not null", messageCollector);

		// Drivers still without an id fall back to their name, then to their gkey.
		executeSql("update road_truck_drivers set id = name where id is null", messageCollector);
		// The gkey is the last fallback, for rows that have no card, licence or name.
		executeSql("update road_truck_drivers set id = gkey where id is null", messageCollector);

		// Two drivers with the same derived id in one reference set make the constraint fail. That
		// failure is logged and appended to the message collector.
		upgradeTable("road_truck_drivers", "id", "reference_set", "uq_tckdrv_idx", messageCollector);
		
		return messageCollector;
	}

	
    //
	// Warning, if the index the new constraint is based on has become duplicated by data for some reason, the 
	// alter statement will fail with a duplicate key error.
	//
    private void upgradeTable(String inTableName, String inCol1, String inCol2, String inKeyName, MessageCollector inMessageCollector) {
		LOGGER.warn("Adding unique constraint to reference table " + inTableName);

	    JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());

		try {
		    // The constraint is dropped first so that it can be recreated. A failure here is
		    // ignored because the constraint may not exist yet.
		    String updateSql = createDropConstraintSql(inTableName, inCol1, inCol2, inKeyName);
			jt.update(updateSql);
		} catch (Exception e) {
		    // constraint probably does not exist yet. ignore.
	    }
	    try {
		    String updateSql = createUniqueConstraintSql(inTableName, inCol1, inCol2, inKeyName);
			jt.update(updateSql);
		} catch (BadSqlGrammarException e) {
		    LOGGER.error("upgradeTable: Generated SQL was rejected, could not add constraint to table " + inTableName + " exception:" + e);
		    inMessageCollector.appendMessage(BizFailure.wrap(e));
        } catch (Exception e) {
		    LOGGER.error("upgradeTable: Problem adding unique constraint: " + e + " ==> duplicate keys probably exist in table " + inTableName);
		    inMessageCollector.appendMessage(BizFailure.wrap(e));
	    }
    }

	
	/**
	 * Each statement runs on its own JdbcTemplate. A failure is logged and wrapped into the
	 * collector, and the caller carries on.
	 */
	private void executeSql(String inSql, MessageCollector inMessageCollector) {
		LOGGER.info("LOG Executing SQL: " + inSql);
	    JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());
		try {
			jt.update(inSql);
		} catch (Exception e) {
			LOGGER.error(" exception:" + e);
			inMessageCollector.appendMessage(BizFailure.wrap(e));
		}
	}
	
	private Integer              _buildNumber 	= new Integer(3019);
	private static final Logger LOGGER 			= Logger.getLogger(RoadUpgradeAction3019.class);
}
