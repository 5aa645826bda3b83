/*
 * Names the three bands as a plain Java enum, so ordinals run 0 to 2 in declaration order.
 */
package com.talbero.road.business.atoms;

/**
 * How long an open truck visit has been in the yard against the gadget's two thresholds: under the
 * first, between the two, or past the second. RoadStatisticsPea counts visits per value.
 */
public enum TruckTranStatusEnum {
    UnderThreshold,
    ApproachThreshold,
    ExceedThreshold
}
