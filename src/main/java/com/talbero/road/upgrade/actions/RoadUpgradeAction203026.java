/*
 * Drops the yyyymmdd column from road_scan_sets through the db helper, only when that column is
 * present.
 */
package com.talbero.road.upgrade.actions;

/**
 * Drop the unnecessary yyyymmdd column from the road_scan_sets table
 */
public class RoadUpgradeAction203026 extends AbstractRoadUpgradeAction {

    @Override
    public Integer getBuildNumber() {
        return _buildNumber;
    }

    @Override
    protected void doUpgrade() {
        // The existence check lets the action run again, or run on a schema that never had the
        // column, without a drop error.
        if (_dbHelper.columnExists(TABLE_NAME, COLUMN_NAME)) {
            _dbHelper.dropColumn(TABLE_NAME, COLUMN_NAME);
        }
    }

    private static final String TABLE_NAME = "road_scan_sets";
    private static final String COLUMN_NAME = "yyyymmdd";
    private Integer _buildNumber = 203026;
}
