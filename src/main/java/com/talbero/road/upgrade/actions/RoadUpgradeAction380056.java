/*
 * Widens the position location-id and name columns of the live and archive truck visit and truck
 * transaction tables, with extra spatial steps around the change on Oracle. upgradeTask first
 * drops the anchor indexes on Oracle, then alters twelve columns through the shared database
 * helper, then calls createGeometryMetadataIfNeeded for the same six table and column pairs. The
 * logger level is raised to INFO for the run and restored afterwards. Failures end up in the
 * returned message collector rather than propagating to the caller.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.framework.persistence.DatabaseType;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.upgrade.SpatialUpgradeActionBase;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.jdbc.BadSqlGrammarException;

public class RoadUpgradeAction380056 extends SpatialUpgradeActionBase {

	public Integer getBuildNumber() {
		return BUILD_NUMBER;
	}

	public MessageCollector upgradeTask() {
		// The prior level is captured so the finally block can put it back; under Log4j it is null
		// when the logger only inherits its level.
		Level previousLevel = LOGGER.getLevel();
		LOGGER.setLevel(Level.INFO);
		MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
		try {
			LOGGER.info("Starting RoadUpgradeAction380056");
			// Index drops and the later metadata calls happen only on Oracle; other databases go
			// straight to the column alterations.
			if (_dbHelper.isDatabaseType(DatabaseType.ORACLE)) {
				_dbHelper.dropIndexIfExists("ROAD_TRUCK_TRANSACTIONS", new String[]{"CHS_POS_ANCHOR"});
				_dbHelper.dropIndexIfExists("ROAD_TRUCK_TRANSACTIONS", new String[]{"CTR_POS_ANCHOR"});
				_dbHelper.dropIndexIfExists("ROAD_AR_TRUCK_TRANSACTIONS", new String[]{"CHS_POS_ANCHOR"});
				_dbHelper.dropIndexIfExists("ROAD_AR_TRUCK_TRANSACTIONS", new String[]{"CTR_POS_ANCHOR"});
				_dbHelper.dropIndexIfExists("ROAD_TRUCK_VISIT_DETAILS", new String[]{"POS_ANCHOR"});
				_dbHelper.dropIndexIfExists("ROAD_AR_TRUCK_VISIT_DETAILS", new String[]{"POS_ANCHOR"});
			}
			// Each location id becomes 20 long and each name 46. This applies to pos_ in the visit
			// details tables and to both ctr_pos_ and chs_pos_ in the transactions tables. Live
			// and archive tables get identical sizes.
			_dbHelper.alterVarcharColumnLength("road_truck_visit_details", "pos_locid", 20);
			_dbHelper.alterVarcharColumnLength("road_truck_visit_details", "pos_name", 46);
			_dbHelper.alterVarcharColumnLength("road_truck_transactions", "ctr_pos_locid", 20);
			_dbHelper.alterVarcharColumnLength("road_truck_transactions", "ctr_pos_name", 46);
			_dbHelper.alterVarcharColumnLength("road_truck_transactions", "chs_pos_locid", 20);
			_dbHelper.alterVarcharColumnLength("road_truck_transactions", "chs_pos_name", 46);
			_dbHelper.alterVarcharColumnLength("road_ar_truck_visit_details", "pos_locid", 20);
			_dbHelper.alterVarcharColumnLength("road_ar_truck_visit_details", "pos_name", 46);
			_dbHelper.alterVarcharColumnLength("road_ar_truck_transactions", "ctr_pos_locid", 20);
			_dbHelper.alterVarcharColumnLength("road_ar_truck_transactions", "ctr_pos_name", 46);
			_dbHelper.alterVarcharColumnLength("road_ar_truck_transactions", "chs_pos_locid", 20);
			_dbHelper.alterVarcharColumnLength("road_ar_truck_transactions", "chs_pos_name", 46);

			// Reached only after every alteration above has succeeded, because any exception jumps
			// to a catch and skips this block.
			if (_dbHelper.isDatabaseType(DatabaseType.ORACLE)) {
				createGeometryMetadataIfNeeded("ROAD_TRUCK_TRANSACTIONS", "CHS_POS_ANCHOR");
				createGeometryMetadataIfNeeded("ROAD_TRUCK_TRANSACTIONS", "CTR_POS_ANCHOR");
				createGeometryMetadataIfNeeded("ROAD_AR_TRUCK_TRANSACTIONS", "CHS_POS_ANCHOR");
				createGeometryMetadataIfNeeded("ROAD_AR_TRUCK_TRANSACTIONS", "CTR_POS_ANCHOR");
				createGeometryMetadataIfNeeded("ROAD_TRUCK_VISIT_DETAILS", "POS_ANCHOR");
				createGeometryMetadataIfNeeded("ROAD_AR_TRUCK_VISIT_DETAILS", "POS_ANCHOR");
			}
			LOGGER.info("RoadUpgradeAction380056 executed Successfully!");

		} catch (BadSqlGrammarException e) {
			// Any failure skips the remaining steps, is logged and is registered in the returned
			// collector.
			LOGGER.error(e);
			messageCollector.registerExceptions(e);

		} catch (Exception e) {
			// Exceptions other than BadSqlGrammarException arrive here and are logged with a
			// message naming the column widening, instead of the bare exception.
			LOGGER.error("Problem in increasing length of pos_locid and pos_name columns in the tables of Road module: " + e);
			messageCollector.registerExceptions(e);
		} finally {
			// Restoring in finally resets the level even after a caught exception, so the INFO
			// override does not outlast this call on this class's logger.
			LOGGER.setLevel(previousLevel);
		}
		return messageCollector;
	}

	private static final Integer BUILD_NUMBER = 380056;
	private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction380056.class);
}
