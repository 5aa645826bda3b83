/*
 * Moves each active form's gate stage link from config_forms into new road_gate_stage_tran_type
 * rows, then clears the old column and drops its index, on SQL Server and MySQL only. upgradeTask
 * first makes the column nullable, then copies inside a system-user persistence transaction via
 * readDataAndUpdateNewTable. removeOldReferences runs only after the copy has finished without an
 * exception. Clearing the column last keeps the values readable while the copy runs.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.argo.variform.DynaForm;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.DatabaseType;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.upgrade.IUpgradeManager;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.road.business.model.GateConfigStage;
import com.talbero.road.business.model.GateStageTranType;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * reads the data from database upgrades the tables in the new release.
 *
 */
public class RoadUpgradeAction2003 extends AbstractUpgradeAction {

	/**
	 * Build number reported to the upgrade framework through getBuildNumber.
	 */
	private Integer _buildNumber = new Integer(2003);
	private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction2003.class);

	/**
	 * Returns the build number
	 */
	public Integer getBuildNumber() {
		return _buildNumber;
	}
	/**
	 * Makes "gate_stage_gkey" field nullable in the config_forms table and moves its values to road_gate_stage_tran_type.
	 */
	public MessageCollector upgradeTask() {

		// This empty collector is what gets returned when _dbHelper is null or the database is
		// neither SQL Server nor MySQL.
		MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();

		if (null != _dbHelper &&
			(_dbHelper.databaseType() == DatabaseType.SQLSERVER ||
				_dbHelper.databaseType() == DatabaseType.MYSQL)) {

			LOGGER.info("Adding index for road_documents column created on SQL Server or MySql Server");
			try {
				// Done before the copy so that removeOldReferences can later set every
				// gate_stage_gkey to null.
				_dbHelper.makeColumnNullable("config_forms", "gate_stage_gkey");

				PersistenceTemplate cb = new PersistenceTemplate(UserContextUtils.getSystemUserContext());
				// A one-element array lets the anonymous callback record success, since it can
				// only capture final locals. It stays false if anything in the callback throws
				// before the copy ends.
				final boolean[] copied = new boolean[1];
				// The collector built above is replaced by whatever the persistence template
				// returns.
				messageCollector = cb.invoke(new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						try {

							//Do not lose the gate_stage_gkey values (if it has any) before calling this method.
							String upgradeManagerStr = "upgradeManager";
							IUpgradeManager upgradeManager = (IUpgradeManager)Roastery.getBean(upgradeManagerStr);
							// Build number read from the upgradeManager bean. For example, 3002 or
							// higher triggers the sub_type backfill below, while 2003 skips it.
							Integer curBuildNumber = upgradeManager.getCurrentVersionNumber();
							//Sub Type value added to road_gate_stage table.
							if(curBuildNumber.intValue() >= 3002){
								JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());
						        jt.update("UPDATE road_gate_stages SET sub_type = 'GEN' WHERE sub_type IS NULL ");
							}

							//Copies the gate_stage_gkey values to the new table road_gate_stage_tran_type
							readDataAndUpdateNewTable();
							// Reached only when the sub_type update and the copy both finished
							// without throwing.
							copied[0] = true;
						}
						catch (Exception e){
	                            // Logs the failure, then rethrows it unchecked so that copied[0]
	                            // stays false.
	                            LOGGER.error("Error occured while updating the config_forms table to road_gate_stage_tran_type", e);
	                            throw new RuntimeException("Error occured while updating the config_forms table to road_gate_stage_tran_type", e);
						}
					}
				});

				// Old references are cleared only after a completed copy, so a failed copy never
				// loses gate_stage_gkey values.
				if (copied[0]) {
					removeOldReferences();
				}

			} catch (BizFailure bizFailure) {
				// A BizFailure from any step inside the try is recorded in the returned collector
				// rather than propagated.
				messageCollector.registerExceptions(bizFailure);
			}

		}
		return messageCollector;

	}

	/*
	 * This method reads the existing dynaforms in the table. Creates a stage transaction type entry
	 * in road_gate_stage_tran_type with base type as dynaform. Based on the dynaform gkey
	 *
	 *
	 */
	private void readDataAndUpdateNewTable() throws Exception{
	    JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());
	    // Only forms in life cycle state 'ACT' get a transaction type row. Forms in any other
	    // state lose their stage link when removeOldReferences clears the column.
	    List results = jt.queryForList("select gkey from config_forms where life_cycle_state = 'ACT'");

	    // Null results end the copy early; it still counts as completed, so the old column is
	    // cleared afterwards.
	    if(results == null){
                LOGGER.warn("ResultSet object rs is null.");
		return;
	    }
	    try {
            Iterator itr = results.iterator();
            while (itr.hasNext()){
                Map dFormMap = (Map)itr.next();
                Long dFormGkey = (Long)dFormMap.get("gkey");

                // Loads the form entity by gkey so it can be linked as the base type of the new
                // row.
                DynaForm dynaForm = (DynaForm)HibernateApi.getInstance().get(DynaForm.class, dFormGkey);

                //extract just the gkey
                long stageGkey = jt.queryForLong("select gate_stage_gkey from config_forms where gkey="+dFormGkey);
                // Reads the stage gkey straight from the column, then loads the matching stage
                // entity for the new row.
                GateConfigStage gateStage = (GateConfigStage) HibernateApi.getInstance().get(GateConfigStage.class, new Long(stageGkey));

                GateStageTranType stageTranType = new GateStageTranType();
                stageTranType.setTrantypeStage(gateStage);
                stageTranType.setBasetypeForm(dynaForm);

                // One new stage transaction type is saved per active form, pairing that form with
                // its former gate stage.
                HibernateApi.getInstance().save(stageTranType);

            }

        }catch (Exception e) {
                // Rethrows unchanged, so any failure reaches the callback's catch block and stops
                // the copy.
                throw e;
       }


	}
	/*
	 * This method sets the gate_stage_gkey field to null;
	 *
	 *
	 *
	 */
	private void removeOldReferences() {
	    JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());
	    // Clears the column in every row, not only the 'ACT' rows that were copied.
	    jt.update("update config_forms set gate_stage_gkey = null");

          //drop the index associated with column gate_stage_gkey in config_forms table
          dropIndex("config_forms", "gate_stage_gkey_index");
	}

    /**
     * Builds the vendor-specific DROP INDEX statement: "drop index X on T" for SQL Server and
     * MySQL, and "drop index X" for Oracle.
     */
    private void dropIndex(String inTableName, String inIndexName) {

        String sql = null;
        if (_dbHelper.indexExists(inTableName, inIndexName)) {

            if (_dbHelper.databaseType() == DatabaseType.SQLSERVER || _dbHelper.databaseType() == DatabaseType.MYSQL) {
                sql = "drop index " + inIndexName + " on " + inTableName;
            } else if (_dbHelper.databaseType() == DatabaseType.ORACLE) {
                sql = "drop index " + inIndexName;
            }

        }
        // sql stays null when the index does not exist or the type is none of the three. Either
        // way only a warning is logged and nothing runs.
        if (sql == null) {
            LOGGER.warn("dropIndex: unsupported database type " + _dbHelper.databaseType());
        } else {
            JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());
            jt.update(sql);
        }
    }

}
