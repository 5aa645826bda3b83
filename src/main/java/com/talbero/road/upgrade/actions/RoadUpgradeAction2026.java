/*
 * Converts the text vent columns of road_truck_transactions into percentage columns and marks the
 * converted rows with a percentage unit, on SQL Server and MySQL only. upgradeTask picks the
 * dialect from the db helper and asks ArgoUpgradeActionUtil for one conversion statement per
 * column pair. It runs each statement through a JdbcTemplate, then updates vent_units. Failures
 * are not thrown: they are wrapped as BizFailure messages in the returned collector, so the
 * upgrade run carries on.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.argo.upgrade.ArgoUpgradeActionUtil;
import com.talbero.framework.persistence.DatabaseType;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.core.JdbcTemplate;

public class RoadUpgradeAction2026 extends AbstractUpgradeAction {

    public Integer getBuildNumber() {
        return _buildNumber;
    }

    public MessageCollector upgradeTask() {
        LOGGER.info("RoadUpgradeAction2026: Updates the truck transaction table --> move string vent values to double values and set the vent unit to percentage");
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        // With no db helper no SQL runs: the method only logs completion and returns the collector
        // with nothing added.
        if (_dbHelper != null) {
            DatabaseType dbType = _dbHelper.databaseType();
            
            // Any other database type, null included, gets a BizFailure message instead of an
            // exception, and no statement is run.
            if (!DatabaseType.SQLSERVER.equals(dbType) && !DatabaseType.MYSQL.equals(dbType)) {
                String msg = "RoadUpgradeAction2026:Updates the truck transaction table --> move string vent values to double values and set the vent unit to percentage. Unsupported db type: " + dbType;
                LOGGER.warn(msg);
                messageCollector.appendMessage(BizFailure.create(msg));
            } else {

                JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());

                try {
                    String tableName = "road_truck_transactions";
                    String unitColName = "vent_units";
                    String oldVentReqColName = "vent_required";
                    String oldVentSetColName = "vent_setting";

                    String newVentReqColName = "vent_required_pct";
                    String newVentSetColName = "vent_setting_pct";

                    String sql = null;
                    if (DatabaseType.SQLSERVER.equals(dbType)) {
                        // The statement builders take the table, then the new percentage column,
                        // then the old text column: vent_required feeds vent_required_pct here,
                        // and vent_setting feeds vent_setting_pct below.
                        sql = ArgoUpgradeActionUtil.sqlToconvertVentToPercentForSQLServer(tableName, newVentReqColName, oldVentReqColName);
                    } else {
                        sql = ArgoUpgradeActionUtil.sqlToconvertVentToPercentForMySQL(tableName, newVentReqColName, oldVentReqColName);
                    }
                    // Each update runs separately; if one throws, control jumps to the catch
                    // blocks and the remaining statements in this try are skipped.
                    jt.update(sql);

                    if (DatabaseType.SQLSERVER.equals(dbType)) {
                        sql = ArgoUpgradeActionUtil.sqlToconvertVentToPercentForSQLServer(tableName, newVentSetColName, oldVentSetColName);
                    } else {
                        sql = ArgoUpgradeActionUtil.sqlToconvertVentToPercentForMySQL(tableName, newVentSetColName, oldVentSetColName);
                    }                    
                    jt.update(sql);
                    
                    // Must run after both conversions because its WHERE reads the new columns: a
                    // row gets 'PERCENTAGE' when either converted value is non-null, so a row with
                    // only vent_setting_pct filled still qualifies.
                    sql = "UPDATE " + tableName + " SET " + unitColName + "= 'PERCENTAGE' WHERE " + newVentSetColName + " IS NOT NULL OR " + newVentReqColName + " IS NOT NULL";
                    jt.update(sql);

                } catch (BadSqlGrammarException e) {
                    // May have already been done,  if so we will get an exception here, and we will just ignore it.
                    messageCollector.appendMessage(BizFailure.wrap(e));

                } catch (Exception e) {
                    // Catch all so that we don't stop the application just because we could not update this schema.
                    LOGGER.warn("Problem updating road_truck_transactions table for new vent schema: " + e);
                    // Unlike the grammar case, these failures are also logged at warn level before
                    // being added to the collector.
                    messageCollector.appendMessage(BizFailure.wrap(e));
                }
            }
        }
        LOGGER.info("RoadUpgradeAction2026   COMPLETE ");
        return messageCollector;    
    }
    
    /**
     * new Integer(2026) creates a fresh boxed object, so compare this value with equals rather
     * than ==.
     */
    private Integer _buildNumber = new Integer(2026);    
    private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction2026.class);
}
