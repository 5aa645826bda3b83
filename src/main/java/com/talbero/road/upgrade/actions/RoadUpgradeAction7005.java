/*
 * Upgrade step for build 7005 that widens inv_unit.description and road_truck_transactions.notes
 * to 255 characters through the database helper. Hibernate logging is raised to DEBUG while the
 * columns change and then set back. No messages are added to the returned collector.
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

/**
 * Upgrade action that extends the unit description and truck transaction notes columns.
 */
public class RoadUpgradeAction7005 extends AbstractUpgradeAction {

    public Integer getBuildNumber() {
     return _buildNumber;
    }

    public MessageCollector upgradeTask() {

        LOGGER.info("Upgrade RoadUpgradeAction7005 begin : Extend description field ");

        // pushLogLevel returns the level in force before the change, which is restored after both
        // column changes; an exception from either change skips that restore.
        Level prevLevel = LogUtils.pushLogLevel("org.hibernate", Level.DEBUG);

     // Create a message collector
     MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();

        DataSource ds = _dbHelper.getDataSource();
        JdbcTemplate jt = new JdbcTemplate(ds);

        _dbHelper.alterVarcharColumnLength("inv_unit", "description", 255);
        _dbHelper.alterVarcharColumnLength("road_truck_transactions", "notes", 255);

        LogUtils.setLogLevel("org.hibernate", prevLevel);

     LOGGER.info("Upgrade RoadUpgradeAction7005 end : " + messageCollector);
     return messageCollector;
    }

    private Integer _buildNumber = 7005;

    private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction7005.class);
}
