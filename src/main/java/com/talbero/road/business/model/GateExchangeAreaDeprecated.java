/*
 * Exchange area entity that starts ACTIVE and refuses deletion while lanes are still attached or
 * delay records still refer to it. Each violation is chained onto the superclass result.
 */
package com.talbero.road.business.model;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.RoadPropertyKeys;

import java.util.List;
import java.util.Set;

@SuppressWarnings("unused")
@Deprecated
public class GateExchangeAreaDeprecated extends GateExchangeAreaDeprecatedHbr {

    public GateExchangeAreaDeprecated() {
        setXchareaLifeCycleState(LifeCycleStateEnum.ACTIVE);
    }

    @Override
    public BizViolation validateDeletion() {
        BizViolation bv = super.validateDeletion();
        Set lanes = getXchareaLanes();
        if (!lanes.isEmpty()) {
            bv = BizViolation.create(RoadPropertyKeys.ROAD_DISASSOCIATE_LANES_BEFORE_DELETING_XCHG_AREAS, bv, null);
        }
        List delays = ExchangeAreaDelayDeprecated.findExchangeAreaDelaysForExchangeArea(this);
        // The delay lookup's result is checked for null as well as for being empty before it
        // counts as blocking.
        if (delays != null && !delays.isEmpty()) {
            bv = BizViolation.create(RoadPropertyKeys.ROAD_DELETE_DELAYS_BEFORE_DELETING_XCHG_AREAS, bv, null);
        }
        return bv;
    }
}
