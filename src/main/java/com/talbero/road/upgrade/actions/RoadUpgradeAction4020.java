/*
 * Drops six named indexes from road gate configuration and reference tables, each only where the
 * database helper reports that it exists. upgradeTask calls dropIndexIfPresent once per table and
 * index pair and passes the same message collector each time. Each failure is appended there, and
 * the later pairs still run. The drop statement depends on the database type: SQL Server and MySQL
 * name the table as well as the index, while Oracle names the index alone.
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
 * Drop scoped and gate stage indexes on road tables.
 */
public class RoadUpgradeAction4020  extends AbstractUpgradeAction {

    public Integer getBuildNumber() {
        return _buildNumber;
    }


    /**
     * Builds an ALTER statement that resizes a column to nvarchar of the given length. It uses
     * ALTER COLUMN for SQL Server and MODIFY COLUMN for MySQL, and returns null for any other
     * type. For example, table t, column c and length 60 on MySQL give "ALTER TABLE t MODIFY
     * COLUMN c  nvarchar (60); ".
     */
    private String
    getIncreaseLengthSql(String inTableName, String inColName, int inNewLength, DatabaseType inDbType) {
        String s = null;

        if (DatabaseType.SQLSERVER.equals(inDbType)) {
            s = "ALTER TABLE " + inTableName + " ALTER COLUMN " + inColName +
                    "  nvarchar (" + inNewLength + "); ";
        } else if (DatabaseType.MYSQL.equals(inDbType)) {
            s = "ALTER TABLE " + inTableName + " MODIFY COLUMN " + inColName +
                    "  nvarchar (" + inNewLength + "); ";
        }
        return s;
    }


    /**
     * Drop the listed indexes where they exist
     * @return upgrade messages
     */
    public MessageCollector upgradeTask() {
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();

        dropIndexIfPresent(messageCollector, "road_gate_config_tv_type", "gate_stage_gkey_idx");
        dropIndexIfPresent(messageCollector, "road_gate_config_tran_type", "gate_stage_gkey_idx");
        dropIndexIfPresent(messageCollector, "road_hardware_devices", "scoped_index");
        dropIndexIfPresent(messageCollector, "road_truck_drivers", "scoped_index");
        dropIndexIfPresent(messageCollector, "road_trucks", "scoped_index");
        dropIndexIfPresent(messageCollector, "road_document_types", "scoped_index");

        return messageCollector;
    }

    private void dropIndexIfPresent(MessageCollector inMc,
                                    String inTableName,
                                    String inIndexName) {

        // The existence check runs first, so an index that is already missing adds nothing to the
        // collector instead of producing a failed statement.
        if (_dbHelper.indexExists(inTableName, inIndexName)) {
            try {
                JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());
                String sql = null;

                if (DatabaseType.SQLSERVER.equals(_dbHelper.databaseType())
                        || DatabaseType.MYSQL.equals(_dbHelper.databaseType())) {

                    // SQL Server and MySQL scope index names to a table, so the statement must
                    // name it. For example, road_trucks and scoped_index give "drop index
                    // scoped_index on road_trucks".
                    sql = "drop index " + inIndexName + " on " + inTableName;

                } else if (DatabaseType.ORACLE.equals(_dbHelper.databaseType())) {

                    sql = "drop index " + inIndexName;
                }
                // Any other database type leaves sql null, so the index stays in place and no
                // message is added.
                if (sql != null) {
                    jt.update(sql);
                }
            } catch (BadSqlGrammarException e) {
                // Either exception type is wrapped in a BizFailure and appended, so one failing
                // drop does not stop the remaining pairs.
                inMc.appendMessage(BizFailure.wrap(e));

            } catch (Exception e) {
                inMc.appendMessage(BizFailure.wrap(e));

            }
        }
    }

    private Integer        _buildNumber = new Integer(4020);
    private static final Logger    LOGGER       = Logger.getLogger(RoadUpgradeAction4020.class);
}
