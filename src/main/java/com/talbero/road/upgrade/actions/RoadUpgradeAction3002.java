/*
 * Sets sub_type to 'GEN' on every road_gate_stages row where it is null, using one JDBC update.
 * Hibernate logging is lowered to WARN for the run and then set back.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import javax.sql.DataSource;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

public class RoadUpgradeAction3002 extends AbstractUpgradeAction {

	public Integer getBuildNumber() {
		return _buildNumber;
	}

	public MessageCollector upgradeTask() {
		LOGGER.warn("upgradeTask RoadUpgradeAction3002: update GateConfigStage to have subType set to 'GEN'");

		// Turn off the hibernate logging noise
		Level prevLevel = LogUtils.pushLogLevel("org.hibernate", Level.WARN);

		MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();

		// Without a db helper this logs an error and returns null instead of a message collector.
		if (null == _dbHelper) {
			LOGGER.error("upgradeTask: Unable to do upgrade with RoadUpgradeAction3002. dbHelper not available.");
			return null;
		}

		DataSource ds = _dbHelper.getDataSource();
		JdbcTemplate jt = new JdbcTemplate(ds);

		LOGGER.warn("...begin update");
		// Rows that already have a sub_type are left alone, so running this again changes nothing.
		jt.update("UPDATE road_gate_stages SET sub_type = 'GEN' WHERE sub_type IS NULL ");
		LOGGER.warn("...end update");

		LogUtils.setLogLevel("org.hibernate", prevLevel);

		return messageCollector;
	}

	
	
	/**
	 * Build number reported through getBuildNumber.
	 */
	private Integer              _buildNumber 	= new Integer(3002);
	private static final Logger LOGGER 			= Logger.getLogger(RoadUpgradeAction3002.class);
}
