package com.talbero.road.upgrade.actions;

/**
 * Upgrade action that replaces the ReadHazards biz task with ReadAdvisedHazards and MergeOrderHazards.
 */
public class RoadUpgradeAction109017 extends AbstractRoadUpgradeAction {

	private static final String READ_HAZARDS = "ReadHazards";
	private static final String READ_ADVISED_HAZARDS = "ReadAdvisedHazards";
	private static final String MERGE_ORDER_HAZARDS = "MergeOrderHazards";

	@Override
	protected void doUpgrade() {
		// ReadHazards is renamed to ReadAdvisedHazards in place. MergeOrderHazards is inserted at
		// the same sequence, and the stage is then renumbered.
		replaceTask(READ_HAZARDS, new String[] { READ_ADVISED_HAZARDS, MERGE_ORDER_HAZARDS });
	}
}
