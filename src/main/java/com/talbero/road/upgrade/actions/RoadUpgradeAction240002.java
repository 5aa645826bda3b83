/*
 * Sets is_visible_in_cap to 0 in road_gate_stages wherever it is null, using a plain JDBC update.
 * The build number is derived from the class's own name. Start, completion and failure are all
 * logged at warn level, and a failed update is registered in the returned collector instead of
 * being thrown.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

public class RoadUpgradeAction240002 extends AbstractUpgradeAction {

    public Integer getBuildNumber() {
        // Takes the text after UpgradeAction in the runtime class name. For
        // RoadUpgradeAction240002 the match starts at 4, plus 13 gives 17, and substring(17) is
        // 240002. Non-digits in that position make Integer.valueOf throw NumberFormatException.
        int buildNbrPos = getClassName().indexOf("UpgradeAction") + "UpgradeAction".length();
        return Integer.valueOf(getClassName().substring(buildNbrPos));
    }

    public MessageCollector upgradeTask() {
        LOGGER.warn("Starting " + getClassName());
        new PersistenceTemplate(UserContextUtils.getSystemUserContext());
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        try {
            JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());
            // Only rows with a null value change; rows that already hold a value keep it, so a
            // rerun updates nothing.
            jt.update("UPDATE road_gate_stages set is_visible_in_cap =0 where is_visible_in_cap is null");
            LOGGER.warn("Upgrade of " + getClassName() + "      Completed");
        } catch (Exception e) {
            messageCollector.registerExceptions(e);
            LOGGER.warn("upgrading of " + getClassName() +"Failed");
        }
        return messageCollector;
    }

    /**
     * Strips the package, so "com.talbero.road.upgrade.actions.RoadUpgradeAction240002" becomes
     * "RoadUpgradeAction240002".
     */
    private String getClassName() {
        return getClass().getName().substring(getClass().getName().lastIndexOf('.') + 1);
    }

    private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction240002.class);
}
