package com.talbero.road.upgrade.actions;

/**
 * Clears gate_tv_gkey on all road gate stages, if the column exists.
 */
public class RoadUpgradeAction109042 extends AbstractRoadUpgradeAction {
    @Override
    protected void doUpgrade() {
        String tableName = "road_gate_stages";
        String colName = "gate_tv_gkey";

        // Checking for the column first makes this a no-op where it is absent. The update clears
        // every row.
        if (_dbHelper.columnExists(tableName, colName)) {
            _dbHelper.updateForObject("update road_gate_stages set gate_tv_gkey = null");
        }
    }
}
