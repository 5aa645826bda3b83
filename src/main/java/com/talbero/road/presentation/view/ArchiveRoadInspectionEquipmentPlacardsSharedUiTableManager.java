/*
 * Limits the inherited query to archived inspection placards whose inspection reference equals the
 * "arInspGkey" request attribute, so the table shows the placards of one archived road inspection.
 */
package com.talbero.road.presentation.view;

import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.road.RoadArchiveField;

import java.io.Serializable;

public class ArchiveRoadInspectionEquipmentPlacardsSharedUiTableManager extends DefaultSharedUiTableManager {

    @Override
    public DataQuery createQuery() {
        DomainQuery query = (DomainQuery) super.createQuery();
        Serializable ariGkey = (Serializable) PresentationContextUtils.getRequestContext().getAttribute("arInspGkey");
        // Matches directly on the placard's inspection field, unlike the damages table, which goes
        // through a subquery on the inspection.
        query.addDqPredicate(PredicateFactory.eq(RoadArchiveField.AR_INSPPLACARD_INSPECTION, ariGkey));
        return query;
    }
}
