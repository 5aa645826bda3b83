/*
 * Drops the FK constraint on three bin position columns, one column per assertDropFkConstraint
 * call. All three calls share one collector, and that collector is returned.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.jetbrains.annotations.Nullable;

/**
 * Drops the FK constraints on the bin position columns of truck transactions and truck visit details.
 */

public class RoadUpgradeAction370003 extends AbstractUpgradeAction {

    private static final Integer BUILD_NUMBER = 370003;

    public Integer getBuildNumber() {
        return BUILD_NUMBER;
    }

    @Nullable
    public MessageCollector upgradeTask() {
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        // Each column gets its own call even when the table is the same, so every call handles a
        // key on a single column. The two truck transaction columns are therefore treated
        // separately.
        assertDropFkConstraint(mc, "road_ar_truck_transactions", new String[]{"ctr_pos_bin"});
        assertDropFkConstraint(mc, "road_ar_truck_transactions", new String[]{"chs_pos_bin"});
        assertDropFkConstraint(mc, "road_ar_truck_visit_details", new String[]{"pos_bin"});
        return mc;
    }
}
