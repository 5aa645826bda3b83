/*
 * Declares eight metafield ids whose strings begin with dprlane, xcharea or xchdly, each built by
 * MetafieldIdFactory.valueOf from the camel-case form of its constant name. XCHDLY_FROM_XCHAREA
 * and XCHDLY_TO_XCHAREA differ only in From and To, so their strings must not be swapped.
 */
package com.talbero.road;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids; an id's name is the entity property it reads.
 */
public interface RoadDeprecatedField {

    MetafieldId DPRLANE_GATE = MetafieldIdFactory.valueOf("dprlaneGate");
    MetafieldId DPRLANE_LIFE_CYCLE_STATE = MetafieldIdFactory.valueOf("dprlaneLifeCycleState");
    MetafieldId XCHAREA_GATE = MetafieldIdFactory.valueOf("xchareaGate");
    MetafieldId XCHAREA_ID = MetafieldIdFactory.valueOf("xchareaId");
    MetafieldId XCHAREA_LIFE_CYCLE_STATE = MetafieldIdFactory.valueOf("xchareaLifeCycleState");
    MetafieldId XCHDLY_FROM_GATE_STAGE = MetafieldIdFactory.valueOf("xchdlyFromGateStage");
    MetafieldId XCHDLY_FROM_XCHAREA = MetafieldIdFactory.valueOf("xchdlyFromXcharea");
    MetafieldId XCHDLY_TO_XCHAREA = MetafieldIdFactory.valueOf("xchdlyToXcharea");
}
