/*
 * Sets appt_type on appointment quota rules from the type of their rule set. Rules whose set is
 * 'CTR_APPT' or has a null type become 'GQR', and rules whose set is 'TRUCK_VISIT_APPT' become
 * 'TQR'. Each pass first collects rule gkeys into a RowCallbackHandler, then issues one UPDATE
 * with an IN list built from them. Nothing runs if the rule set table has no appt_type column.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;

/**
 * When the APPT_TYPE discriminator value of "CTR_APPT" is changed to "GQR" and "TRUCK_VISIT_APPT" is changed to "TQR"
 * In road_appt_quota_rule_set If discriminator value is null, update the value to "GQR" in road_appt_quota_rule_set
 * In road_appt_quota_rule
 *
 *
 */

public class RoadUpgradeAction202011 extends AbstractUpgradeAction {

    private static final String TABLE_NAME = "road_appt_quota_rule_set";
    private static final String COLUMN_NAME = "appt_type";

    public Integer getBuildNumber() {
        return BUILD_NUMBER;
    }


    /**
     * Upgrade Appointment rule set
     *
     * @return - upgrade results
     */

    public MessageCollector upgradeTask() {
        // The logger is forced to INFO for this run; the finally block restores the earlier level,
        // including after the early return.
        Level previousLevel = LOGGER.getLevel();
        LOGGER.setLevel(Level.INFO);
        LOGGER.info("RoadUpgradeAction202011: Updates the appointment quota rule discriminator value to either GQR or TQR");

        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        try {
            // Without the source column there is nothing to map from, so an empty collector is
            // returned.
            if (!_dbHelper.columnExists(TABLE_NAME, COLUMN_NAME)) {
                LOGGER.debug("ignoring upgrade action, column appt_type doesn't exists in table  road_appt_quota_rule_set");
                return messageCollector;
            }

            JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());

            //generic
            ApptQuotaRuleGkeys gkeys = new ApptQuotaRuleGkeys();

            // Rules whose set has a null appt_type are grouped with 'CTR_APPT' and receive 'GQR'.
            jt.query("select road_appt_quota_rule.gkey from road_appt_quota_rule JOIN road_appt_quota_rule_set  \n" +
                            "on road_appt_quota_rule.quota_rule_set_gkey = road_appt_quota_rule_set.gkey where road_appt_quota_rule_set.appt_type='CTR_APPT' or road_appt_quota_rule_set.appt_type is null",
                    gkeys);
            // Skipping the update when no keys were found avoids a statement ending in "in " with
            // no list.
            if (gkeys.dataExist()) {
                LOGGER.info("update road_appt_quota_rule set appt_type = 'GQR' where gkey in " + gkeys.getGkeysStr());
                jt.update("update road_appt_quota_rule set appt_type = 'GQR' where gkey in " + gkeys.getGkeysStr());
            }

            //truck quota rules
            gkeys = new ApptQuotaRuleGkeys();
            // A fresh collector is used here so that gkeys from the first pass are not mapped to
            // 'TQR' as well.
            jt.query("select road_appt_quota_rule.gkey from road_appt_quota_rule JOIN road_appt_quota_rule_set  \n" +
                            "on road_appt_quota_rule.quota_rule_set_gkey = road_appt_quota_rule_set.gkey where road_appt_quota_rule_set.appt_type='TRUCK_VISIT_APPT'",
                    gkeys);
            if (gkeys.dataExist()) {
                LOGGER.info("update road_appt_quota_rule set appt_type = 'TQR' where gkey in " + gkeys.getGkeysStr());
                jt.update("update road_appt_quota_rule set appt_type = 'TQR' where gkey in " + gkeys.getGkeysStr());
            }

        } catch (Exception upgradeException) {
            // Any failure, from the SQL or the column check, is recorded in the collector instead
            // of thrown; the updates already issued are not undone here.
            messageCollector.registerExceptions(upgradeException);
        } finally {
            LOGGER.setLevel(previousLevel);
        }

        // Logged on every path that reaches this point, including after a registered exception.
        LOGGER.info("...successfully discriminator column update");
        return messageCollector;
    }

    /**
     * Collects the first column of each row as a Long, in result order.
     */
    private static class ApptQuotaRuleGkeys implements RowCallbackHandler {

        @Override
        public void processRow(ResultSet inRs) throws SQLException {
            _gkeys.add(Long.valueOf(inRs.getLong(1)));
        }

        /**
         * Renders the keys as a parenthesised, comma-joined list. For example, gkeys 5 and 9 give
         * "(5,9)". When no keys were collected the buffer is empty.
         */
        private StringBuffer getGkeysStr() {
            StringBuffer sbf = new StringBuffer();
            if (dataExist()) {
                sbf.append("(");
                sbf.append(StringUtils.join(_gkeys, ","));
                sbf.append(")");
            }
            return sbf;
        }

        private boolean dataExist() {
            return !_gkeys.isEmpty();
        }

        private List<Long> _gkeys = new ArrayList<>();


    }

    private static final Integer BUILD_NUMBER = 202011;
    private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction202011.class);
}
