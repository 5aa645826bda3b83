/*
 * Gives the truck position tasks one view of anything placed on a truck: its equipment number, its
 * length, and a position they can read and rewrite.
 */
package com.talbero.road.business.model;

import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

/**
 * A container (or bare chassis) that takes a position on a truck: a truck transaction or a gate
 * appointment. The truck position tasks check and align these positions.
 */
public interface IContainerOnTruck {

    /**
     * @return the number of the equipment carried
     */
    String getEqNbr();

    /**
     * @return the position of the container on the truck, or null if not given
     */
    Integer getPositionOnTruck();

    /**
     * The boxed parameter allows null, the same not-given value the getter can return.
     */
    void setPositionOnTruck(Integer inPos);

    /**
     * @param inDefaultLength the length to return when the equipment type is not known
     * @return the basic length of the equipment
     */
    EquipBasicLengthEnum getEqLength(EquipBasicLengthEnum inDefaultLength);
}
