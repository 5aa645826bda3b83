package com.talbero.road.upgrade.actions;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;

/**
 * Run on every Road upgrade to see if the upgrade is required. It is passed
 * the object hierarchy version of the property, so it gets the minimum upgrade
 * action number. From this point the upgrades can be made.
 */
public class RoadUpgradeAction109002 extends AbstractUpgradeAction
{

	public Integer getBuildNumber()
	{
		// The build number is the text after "UpgradeAction" in the simple class name, giving
		// 109002.
		int buildNbrPos = getClassName().indexOf("UpgradeAction") + "UpgradeAction".length();
		return Integer.valueOf(getClassName().substring(buildNbrPos));
	}

	/**
	 * Widens the pin_nbr column of road_truck_transactions to 20 characters.
	 */

	public MessageCollector upgradeTask()
	{
		LOGGER.warn("Starting " + getClassName());
		MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();

		// The returned collector is always empty. Any failure from the helper propagates as an
		// exception.
		_dbHelper.alterVarcharColumnLength("road_truck_transactions", "pin_nbr", 20);

		LOGGER.warn(getClassName() + " finished");
		return messageCollector;
	}


	private String getClassName()
	{
		return this.getClass().getName().substring(this.getClass().getName().lastIndexOf('.') + 1);
	}


	private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction109002.class);
}
