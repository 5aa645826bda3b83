/*
 * Narrows the inherited table query to damage items that belong to one damages record. That record
 * is taken from the table's "masterRefFieldValue" attribute or, failing that, read from an
 * archived truck transaction whose key sits in the request context. Subclasses choose which
 * transaction field holds the damages reference by implementing getDmgsField.
 */
package com.talbero.road.presentation.view;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.inventory.InventoryArchiveField;

import java.io.Serializable;

public abstract class AbstractTruckTranEquipmentDamagesSharedUiTableManager extends DefaultSharedUiTableManager {

    public DataQuery createQuery() {
        DomainQuery query = (DomainQuery) super.createQuery();
        Serializable dmgKey = (Serializable) getAttribute("masterRefFieldValue");
        Serializable truckTranGkey = getEntityGkey();
        // The attribute wins when it is set; the transaction lookup runs only when the attribute
        // is absent and a transaction key is present in the "arTranGkey" request attribute.
        if (dmgKey == null && truckTranGkey != null) {
            dmgKey = (Serializable) FrameworkPresentationUtils.getEntityFieldValue("ArchiveTruckTransaction", truckTranGkey, getDmgsField());
        }
        query.addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_DMGITEM_DMGS, dmgKey));
        return query;
    }

    private Serializable getEntityGkey() {
        Serializable ariGkey = (Serializable) PresentationContextUtils.getRequestContext().getAttribute("arTranGkey");
        return ariGkey;
    }

    public abstract MetafieldId getDmgsField();
}
