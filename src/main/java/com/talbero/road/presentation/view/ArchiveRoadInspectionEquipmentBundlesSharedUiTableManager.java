/*
 * Restricts the inherited query to archived equipment bundles of one archived road inspection,
 * whose key is read from the "arInspGkey" request attribute.
 */
package com.talbero.road.presentation.view;

import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.road.RoadArchiveField;

import java.io.Serializable;

public class ArchiveRoadInspectionEquipmentBundlesSharedUiTableManager extends DefaultSharedUiTableManager {

    @Override
    public DataQuery createQuery() {
        DomainQuery query = (DomainQuery) super.createQuery();
        // The same request attribute also drives the damages and placards tables, so all three
        // show data for the same inspection.
        Serializable ariGkey = (Serializable) PresentationContextUtils.getRequestContext().getAttribute("arInspGkey");
        query.addDqPredicate(PredicateFactory.eq(RoadArchiveField.AR_BNDL_ROAD_INSPECTION, ariGkey));
        return query;
    }
}
