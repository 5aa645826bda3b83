/*
 * Sets state to CREATED on every road_gate_appointment row whose state is null, using one plain
 * JDBC update on the data source from _dbHelper. Hibernate logging is lowered to WARN while this
 * runs and then set back to the level it had before. The collector returned is created empty, and
 * nothing is ever added to it.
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

public class RoadUpgradeAction3027 extends AbstractUpgradeAction {

    private Integer _buildNumber = new Integer(3027);

    public Integer getBuildNumber() {
        return _buildNumber;
    }

    public MessageCollector upgradeTask() {

        LOGGER.info("Upgrade RoadUpgradeAction3027 begin : setting all appointments to state 'created'.");
        Level prevLevel = LogUtils.pushLogLevel("org.hibernate", Level.WARN);
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        // Without a helper there is no data source, so the method returns null instead of a
        // collector.
        if (null == _dbHelper) {
            LOGGER.error("upgradeTask: Unable to do upgrade with RoadUpgradeAction3027. dbHelper not available.");
            return null;
        }
        DataSource ds = _dbHelper.getDataSource();
        JdbcTemplate jt = new JdbcTemplate(ds);
        LOGGER.warn("...begin update for 3027");
        // Rows that already have any state are left alone, so a second run changes nothing.
        jt.update("UPDATE road_gate_appointment SET state = 'CREATED' WHERE state IS NULL ");
        LOGGER.warn("...end update for 3027");
        LogUtils.setLogLevel("org.hibernate", prevLevel);
        LOGGER.info("Upgrade RoadUpgradeAction3027 end : " + messageCollector);
        return messageCollector;

    }

    private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction3027.class);

}
