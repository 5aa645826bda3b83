/*
 * Runs the base selector first and keeps its choice. Only when that selects nothing does it load
 * the yard and the exchange area from the context parameters and take the first ACTIVE lane in
 * descending assignment order.
 */
package com.talbero.road.extension.exchangelane;

import com.talbero.argo.business.atoms.LaneAssignmentSequenceEnum;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.model.Yard;
import com.talbero.external.road.AbstractTransactionExchangeLaneSelectorInterceptor;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;

import java.io.Serializable;

/**
 * A terminal's exchange lane selector: the lane that serves the container's row (the base rule: its id ends with the
 * row); when no lane serves that row, the far lane of the exchange area (the last active one), where the trucks
 * queue without blocking the others.
 */
public class RowOrFarLaneSelector extends AbstractTransactionExchangeLaneSelectorInterceptor {

    @Override
    public void executeExchangeLaneSelector(ExchangeLaneSelectorExtensionContext inContext, ExchangeLaneSelectorExtensionResponse inResponse) {
        super.executeExchangeLaneSelector(inContext, inResponse);
        // A lane chosen by the base rule is never overridden.
        if (inResponse.getSelectedExchangeLane() == null) {
            Yard yard = Yard.hydrate((Serializable) inContext.getParameters().get(YARD_GKEY));
            ExchangeArea area = ExchangeArea.findById((String) inContext.getParameters().get(EXCHANGE_AREA_ID), yard, null);
            // An unknown area id leaves the response empty, so the transaction gets no lane.
            if (area != null) {
                // Descending order puts the far lane first; inactive lanes are skipped, and if no
                // lane is active nothing is selected.
                for (ExchangeLane lane : area.getOrderedLanes(LaneAssignmentSequenceEnum.DESC)) {
                    if (LifeCycleStateEnum.ACTIVE.equals(lane.getLifeCycleState())) {
                        inResponse.setSelectedExchangeLane(lane);
                        // break keeps the first active match; without it, the last active lane in
                        // the loop would win.
                        break;
                    }
                }
            }
        }
    }
}
