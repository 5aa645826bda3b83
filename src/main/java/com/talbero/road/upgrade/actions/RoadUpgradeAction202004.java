package com.talbero.road.upgrade.actions;

// This makes sure the new Tasks are added to the workflow
public class RoadUpgradeAction202004 extends AbstractRoadUpgradeAction {

    private static final String ASSIGN_EXCHANGE_LANE =
        "AssignExchangeLane";
    private static final String ASSIGN_EXCHANGE_LANE_FOR_EXCHANGE_AREA =
        "AssignExchangeLaneForExchangeArea";

    @Override
    protected void doUpgrade() {
        // AssignExchangeLane is passed in an array, which allows several task ids in one call.
        replaceTask(ASSIGN_EXCHANGE_LANE_FOR_EXCHANGE_AREA, new String[] {ASSIGN_EXCHANGE_LANE});
    }
}
