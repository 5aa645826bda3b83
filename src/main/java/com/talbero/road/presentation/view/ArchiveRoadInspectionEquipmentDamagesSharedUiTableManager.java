/*
 * Shows archived damage items for one archived road inspection by matching their damages reference
 * against that inspection's damages field.
 */
package com.talbero.road.presentation.view;

import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.road.RoadArchiveField;

import java.io.Serializable;

public class ArchiveRoadInspectionEquipmentDamagesSharedUiTableManager extends DefaultSharedUiTableManager {

    @Override
    public DataQuery createQuery() {
        DomainQuery query = (DomainQuery) super.createQuery();
        Serializable ariGkey = (Serializable) PresentationContextUtils.getRequestContext().getAttribute("arInspGkey");
        DomainQuery dq = null;
        // The subquery selects AR_INSP_DAMAGES from the inspection whose gkey is the "arInspGkey"
        // request attribute, so damage items are reached through the inspection rather than
        // pointing at it directly.
        DomainQuery inspDq = QueryUtils.createDomainQuery("ArchiveRoadInspection")
                .addDqField(RoadArchiveField.AR_INSP_DAMAGES)
                .addDqPredicate(PredicateFactory.eq(RoadArchiveField.AR_INSP_GKEY, ariGkey));
        // When no inspection key is in the request, no filter is added and the inherited query
        // runs unrestricted.
        if (ariGkey != null) {
            query.addDqPredicate(PredicateFactory.subQueryIn(inspDq, InventoryArchiveField.AR_DMGITEM_DMGS));
        }
        return query;
    }
}
