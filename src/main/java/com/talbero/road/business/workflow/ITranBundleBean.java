/*
 * Describes one piece of equipment bundled with a transaction; IUnitBean.getTranBundle returns a
 * collection of these.
 */
package com.talbero.road.business.workflow;

import com.talbero.argo.business.reference.EquipType;

/**
 * A piece of equipment bundled with the main equipment of a transaction.
 */
public interface ITranBundleBean {

    /**
     * @return the number of the bundled equipment
     */
    String getTranbundleNbr();

    /**
     * @return the equipment type of the bundled equipment, or null if not known
     */
    EquipType getTranbundleEquipType();

    /**
     * Lets a task fill in the type when getTranbundleEquipType has none.
     */
    void setTranbundleEquipType(EquipType inTranbundleEquipType);
}
