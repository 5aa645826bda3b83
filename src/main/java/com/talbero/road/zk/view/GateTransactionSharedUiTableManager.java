/*
 * Supplies the shared table query for gate transactions. It is a domain query over the
 * TruckTransaction entity, filtered to rows whose truck visit field equals the fixed value
 * -34567L.
 */
package com.talbero.road.zk.view;

import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.road.RoadField;

public class GateTransactionSharedUiTableManager extends DefaultSharedUiTableManager {

  /**
   * {@inheritDoc}
   */
  @Override
  public DataQuery createQuery() {
    // A new query is built on every call, and no instance state is involved.
    DomainQuery domainQuery = QueryUtils.createDomainQuery("TruckTransaction")
            .addDqPredicate(PredicateFactory.eq(RoadField.TRAN_TRUCK_VISIT, -34567L));

    return domainQuery;
  }
}
