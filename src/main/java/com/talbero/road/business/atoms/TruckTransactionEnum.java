/*
 * Names the four report rows as a plain Java enum, ordinals 0 to 3 in declaration order.
 */
package com.talbero.road.business.atoms;

/**
 * Groups of open truck visits by their number of transactions (one, two, any other count) and the
 * total over all groups, as RoadStatisticsPea reports them.
 */
public enum TruckTransactionEnum {
    OneTransaction,
    TwoTransaction,
    Others,
    Total
}
