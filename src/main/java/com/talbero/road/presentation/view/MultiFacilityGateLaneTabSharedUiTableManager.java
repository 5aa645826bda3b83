/*
 * Lists gate lanes for a multi-facility tab, limited to lanes whose gate is active, with
 * obsoletable support turned off.
 */
package com.talbero.road.presentation.view;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.road.business.api.RoadCompoundField;

public class MultiFacilityGateLaneTabSharedUiTableManager extends DefaultSharedUiTableManager {

  public boolean supportsObsoletable() {
        return false;
    }

    @Override
    public DataQuery createQuery() {
        DataQuery query = super.createQuery();
        // Only a DomainQuery gets the active-gate filter; any other query type is returned
        // unchanged.
        if (query instanceof DomainQuery) {
            ((DomainQuery)query).addDqPredicate(
                    PredicateFactory.eq(
                            RoadCompoundField.GATELN_GATE_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE));
        }
        return query;
    }    
   
}
