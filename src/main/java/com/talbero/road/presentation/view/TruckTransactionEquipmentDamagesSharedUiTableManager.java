/*
 * Filters an equipment damages table on the damages record of a truck transaction. The record key
 * comes from the "masterRefFieldValue" attribute when present. Otherwise it is read from the
 * transaction through the field each subclass returns from getDmgsField.
 */
package com.talbero.road.presentation.view;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.inventory.InventoryField;

import java.io.Serializable;

/**
 * Base Class for the equipment damages tables of a truck transaction.
 * Subclasses provide the damages field of the transaction.
 */

public abstract class TruckTransactionEquipmentDamagesSharedUiTableManager extends TruckTransactionSharedUiTableManager{

    @Override
    public DataQuery createQuery() {
        DomainQuery query = (DomainQuery) super.createQuery();
        Serializable dmgKey =  (Serializable) getAttribute("masterRefFieldValue");
        Serializable truckTranGkey = getBaseEntityGkey();
        // The transaction is looked up only when no key was passed in and a base gkey exists;
        // otherwise the filter gets the key as it stands, possibly null.
        if(dmgKey == null && truckTranGkey != null) {
            dmgKey =  (Serializable) FrameworkPresentationUtils.getEntityFieldValue("TruckTransaction", truckTranGkey, getDmgsField());
        }
        query.addDqPredicate(PredicateFactory.eq(InventoryField.DMGITEM_DMGS, dmgKey));
        return query;
    }

    /**
     * Names the transaction field that holds the damages record key; it is read only when
     * masterRefFieldValue is absent.
     */
    public abstract MetafieldId getDmgsField();
}
