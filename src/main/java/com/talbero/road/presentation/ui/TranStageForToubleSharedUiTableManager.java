/*
 * Feeds a shared UI table with transaction stages. It takes the default query and narrows it with
 * an equality predicate on stage status, so only stages in TROUBLE status are listed.
 */
package com.talbero.road.presentation.ui;

import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.TranStageStatusEnum;

public class TranStageForToubleSharedUiTableManager extends DefaultSharedUiTableManager {

    /**
     * Restricts the query to transaction stages in trouble status.
     */
    @Override
    public DataQuery createQuery() {
        // The base query is cast to DomainQuery so a domain predicate can be added. A query of
        // another type would throw ClassCastException here.
        DomainQuery dq = (DomainQuery) super.createQuery();
        dq.addDqPredicate(PredicateFactory.eq(RoadField.TTSTAGE_STATUS, TranStageStatusEnum.TROUBLE));
        return dq;
    }
}
