/*
 * Widens eleven columns of road_truck_transactions by running one ALTER statement per column
 * through a JdbcTemplate on the helper's data source. upgradeTask does nothing unless a database
 * helper exists and reports SQL Server or MySQL; it fills _fields with column-to-length pairs,
 * builds each statement with getIncreaseLengthSql and executes it. Exceptions are wrapped into the
 * returned MessageCollector rather than thrown.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.framework.persistence.DatabaseType;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Run on every Road upgrade to see if the upgrade is required. It is passed
 * the object hierarchy version of the property, so it gets the minimum upgrade
 * action number. From this point the upgrades can be made.
 */
public class RoadUpgradeAction1003 extends AbstractUpgradeAction
{

	public Integer getBuildNumber()
	{
		return _buildNumber;
	}

	/**
	 * Sql to increase column width in varchar table columns
	 */

	private String getIncreaseLengthSql(String inTableName, String inColName, int inNewLength, DatabaseType inDbType)
	{
		// Returns null for any database type other than SQL Server or MySQL; upgradeTask filters
		// those out before calling. Example: (road_truck_transactions, eqo_nbr, 30, MYSQL) gives
		// ALTER TABLE road_truck_transactions MODIFY COLUMN eqo_nbr  nvarchar (30) NULL; .
		String s = null;
		if (DatabaseType.SQLSERVER.equals(inDbType))
		{
			s = "ALTER TABLE " + inTableName + " ALTER COLUMN " + inColName + "  nvarchar ("
					+ inNewLength + ") NULL; ";
		}
		else if (DatabaseType.MYSQL.equals(inDbType))
		{
			s = "ALTER TABLE " + inTableName + " MODIFY COLUMN " + inColName + "  nvarchar ("
					+ inNewLength + ") NULL; ";
		}

		return s;
	}

	/**
	 * Increases the length of several road_truck_transactions columns on SQL Server and MySQL.
	 */

	public MessageCollector upgradeTask()
	{
		MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
		final DatabaseType dbType = _dbHelper != null ? _dbHelper.databaseType() : null;
		// Without a helper, or on another database, an empty collector is returned and nothing
		// changes.
		if (null == _dbHelper || !(DatabaseType.SQLSERVER.equals(dbType) || DatabaseType.MYSQL.equals(
				dbType)))
		{

			return messageCollector;
		}

		final JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());
		try
		{

			addFieldsToMap();
			String tableName = "road_truck_transactions";

			// HashMap order is unspecified, so columns are altered in no fixed order; the loop
			// sits inside the try, so the first failing statement stops the rest.
			for (Iterator it = _fields.keySet().iterator(); it.hasNext(); )
			{
				String fldid = (String) it.next();
				String len = (String) (_fields.get(fldid));

				LOGGER.info("Increasing length of road_truck_transaction." + fldid);
				// Lengths are stored as strings and parsed here; a non-numeric value would throw
				// NumberFormatException, caught below.
				String updateSql = getIncreaseLengthSql(tableName, fldid, Integer.parseInt(len), dbType);
				jt.update(updateSql);

			}

		}
		catch (BadSqlGrammarException e)
		{

			// Grammar errors are wrapped without logging; any other exception is logged at warn
			// and wrapped the same way.
			messageCollector.appendMessage(BizFailure.wrap(e));
		}
		catch (Exception e)
		{
			LOGGER.warn("addIndex: Problem increasing index: " + e);

			messageCollector.appendMessage(BizFailure.wrap(e));
		}


		return messageCollector;
	}

	private void addFieldsToMap()
	{
		// Repeated calls just overwrite the same eleven keys.
		_fields.put("ctr_owner_id", "16");
		_fields.put("trkco_id", "16");
		_fields.put("chs_owner_id", "16");
		_fields.put("chs_acc_type_id", "6");
		_fields.put("ctr_acc_type_id", "6");
		_fields.put("eqo_nbr", "30");
		_fields.put("bl_nbr", "30");
		_fields.put("commodity_description", "255");
		_fields.put("eqo_acc_type_id", "6");
		_fields.put("shipper", "30");
		_fields.put("consignee", "30");

	}


	private Integer _buildNumber = new Integer(1003);
	private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction1003.class);
	private HashMap _fields = new HashMap();

}
