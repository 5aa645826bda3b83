/*
 * Checks the database schema after road upgrades. The first three tests only inspect the current
 * schema: a nullable column, an index that must be present, and foreign keys and an index that
 * must be absent. The last two run an upgrade action's task inside a session and then verify that
 * a unique constraint is gone. The schema checks take a database helper from the test base, and
 * the session-based tests take one from the bean registry.
 */
package com.talbero.road.upgrade;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.DatabaseHelper;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.road.upgrade.actions.RoadUpgradeAction380043;
import com.talbero.road.upgrade.actions.RoadUpgradeAction380050;

import junit.framework.Test;
import junit.framework.TestSuite;

public class RoadUpgradeActionSaTestSuite extends AbstractInventoryTestCase {
	public RoadUpgradeActionSaTestSuite(String inS) {
		super(inS);
	}

	public static Test suite() {
		return new TestSuite(RoadUpgradeActionSaTestSuite.class);
	}

	public void testRoadUpgradeAction109026() {
        DatabaseHelper dbHelper = getDatabaseHelper();
        String tableName = "road_ar_truck_transactions";
        String columnName = "gate_id";
        assertTrue("column " + columnName + " doesn't exist", dbHelper.columnExists(tableName, columnName));
        assertTrue("Unfortunately column is not nullable", dbHelper.isColumnNullable(tableName, columnName));
	}

    public void testIndexExistsOnCtrIdAssigned() {
        DatabaseHelper dbHelper = getDatabaseHelper();
        String tableName = "road_truck_transactions";
        String columnName = "ctr_id_assigned";
        // Passes on any non-null result from indexExists for this single column.
        assertNotNull("Index doesn't exist on " + columnName + " of " + tableName,
                dbHelper.indexExists(tableName, new String[]{columnName}));
    }

    public void testDropDeprecatedConstraints() {
        DatabaseHelper dbHelper = getDatabaseHelper();
        String tableName = "road_truck_visit_details";
        // All four column names go into one foreign key lookup and one index lookup, so each
        // assert tests the columns as a group rather than one by one.
        String[] deprecatedFKColumns = new String[]{"EXIT_LANE_GKEY", "EXCHANGE_LANE_GKEY", "ENTRY_LANE_GKEY", "TROUBLE_LANE_GKEY"};
        //Verify FK constraint on deprecated columns does not exist
        assertNull(dbHelper.findFKConstraintNameByColumnNames(tableName, deprecatedFKColumns));
        //Verify index on deprecated columns does not exist
        assertNull(dbHelper.indexExists(tableName, deprecatedFKColumns));
    }

    public void testRoadUpgradeAction380043() {
        // The upgrade task and its checks run inside the session's runnable. throwIfError is
        // called on the result so that a failure inside it is reported by this test.
        sessionForYard1111().invokeRunnable(() -> {
            RoadUpgradeAction380043 upgradeAction = (RoadUpgradeAction380043) Roastery.getBean("roadUpgradeAction380043");
            MessageCollector mc = upgradeAction.upgradeTask();
            assertFalse("There should be no error for upgrade action", mc.hasError());
            DatabaseHelper dbHelper = (DatabaseHelper) Roastery.getBean("dbHelper");
            String uniqueConstraints = dbHelper.findUniqueConstraintNameByColumnNames("road_ar_truck_visit_appt", new String[]{"nbr"});
            // A null name and an empty name both count as no unique constraint on nbr.
            assertTrue("There should not be unique constraint on nbr column on road_ar_truck_visit_appt",
                    uniqueConstraints == null || uniqueConstraints.isEmpty());
        }).throwIfError();
    }

    public void testRoadUpgradeAction380050() {
        sessionForYard1111().invokeRunnable(() -> {
            RoadUpgradeAction380050 upgradeAction = (RoadUpgradeAction380050) Roastery.getBean("roadUpgradeAction380050");
            MessageCollector mc = upgradeAction.upgradeTask();
            assertFalse("There should be no error for upgrade action", mc.hasError());
            DatabaseHelper dbHelper = (DatabaseHelper) Roastery.getBean("dbHelper");
            // Same pattern as the previous test, for the id column of the gate appointment table.
            String uniqueConstraints = dbHelper.findUniqueConstraintNameByColumnNames("road_ar_gate_appointment", new String[]{"id"});
            assertTrue("There should not be unique constraint on id column on road_ar_gate_appointment",
                    uniqueConstraints == null || uniqueConstraints.isEmpty());
        }).throwIfError();
    }


}
