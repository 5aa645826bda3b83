/*
 * Drops the filter_transaction_type column from road_gate_stages if it exists, on SQL Server,
 * MySQL and Oracle. On any other database, or when _dbHelper is null, it does nothing and returns
 * an empty collector.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.framework.persistence.DatabaseType;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

public class RoadUpgradeAction202024 extends AbstractUpgradeAction {
    public Integer getBuildNumber() {
        return _buildNumber;
    }

    public MessageCollector upgradeTask() {
    	
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();

        if (null != _dbHelper && (_dbHelper.databaseType() == DatabaseType.SQLSERVER ||
				_dbHelper.databaseType() == DatabaseType.MYSQL ||
				_dbHelper.databaseType() == DatabaseType.ORACLE)) {
          
            LOGGER.info("UpgradeTask202024, drop the column filter_transaction_type");
            try {            
            	
            	String tableName = "road_gate_stages";
                String columnName = "filter_transaction_type";
                
             	
                // The existence check lets the action run again on a database where the column is
                // already gone.
                if(_dbHelper.columnExists(tableName, columnName)) {
                	
                	// For example, this builds "ALTER TABLE road_gate_stages DROP COLUMN
                	// filter_transaction_type", the same text on all three supported databases.
                	String dropString = "ALTER TABLE " + tableName + " DROP COLUMN " + columnName;
                    LOGGER.info("dropColumn: dropString = " + dropString);

                    JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());
                    jt.update(dropString);

                    LOGGER.info("UpgradeTask202024, dropped the column filter_transaction_type from table road_gate_stages ");
                }


            } catch (BizFailure bizFailure) {
                // Only BizFailure is caught and recorded; other runtime exceptions from the JDBC
                // call propagate to the caller.
                messageCollector.registerExceptions(bizFailure);
            }

        }
        return messageCollector;

    }

    private Integer _buildNumber = new Integer(202024);
    private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction202024.class);
}
