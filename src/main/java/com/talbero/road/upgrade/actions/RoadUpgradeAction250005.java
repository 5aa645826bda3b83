/*
 * One schema change wrapped so that a BizFailure from the db helper is never passed on out of
 * doUpgrade. Only a failure caused by SQLException is logged.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.framework.util.BizFailure;

import java.sql.SQLException;

import net.sf.hibernate.exception.ExceptionUtils;

import org.apache.log4j.Logger;

/**
 * Makes road_gate_lanes.is_closed nullable; an SQL failure is logged instead of failing the upgrade.
 */
public class RoadUpgradeAction250005 extends AbstractRoadUpgradeAction {
    protected static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction250005.class);

    @Override
    protected void doUpgrade() {
        try {
            _dbHelper.makeColumnNullable("road_gate_lanes", "is_closed");
        } catch (BizFailure bfe) {
            // A BizFailure with any other cause is also caught, and nothing is logged for it;
            // exceptions that are not BizFailure still pass on.
            if (bfe.getCause() instanceof SQLException) {
                LOGGER.warn("Unable to make road_gate_lanes.is_closed nullable");
                LOGGER.warn(ExceptionUtils.getFullStackTrace(bfe));
            }
        }
    }
}
