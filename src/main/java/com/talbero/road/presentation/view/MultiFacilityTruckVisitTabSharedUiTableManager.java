/*
 * Restricts the truck visit table by status in createQuery. On each selection change it looks up
 * the first selected visit's status to switch the resolve-trouble action on or off.
 */
package com.talbero.road.presentation.view;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.framework.util.ValueObject;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;

import java.io.Serializable;
import java.util.List;

/**
 * Table manager that shows only truck visits with status OK or TROUBLE and enables
 * the resolve-trouble action when the selected truck visit is in TROUBLE.
 */
public class MultiFacilityTruckVisitTabSharedUiTableManager extends DefaultSharedUiTableManager {

  @Override
  public DataQuery createQuery() {
    DataQuery query = super.createQuery();

    // Queries that are not a DomainQuery pass through without the status filter.
    if (query instanceof DomainQuery) {
      ((DomainQuery)query).addDqPredicate(
              PredicateFactory.in(RoadField.TVDTLS_STATUS,
                      new Object[] {TruckVisitStatusEnum.OK, TruckVisitStatusEnum.TROUBLE}));
    }

    return query;
  }

  public void onSelectionChanged(List<Serializable> inSerializableList) {
    // An empty selection leaves the action in whatever state it already had.
    if (!inSerializableList.isEmpty()) {
      // Only the first selected key is checked, so with several rows selected the action follows
      // the first one.
      Serializable tvdtlsGkey = inSerializableList.get(0);
      MetafieldIdList fields = new MetafieldIdList(new MetafieldId[] {RoadField.TVDTLS_STATUS});
      // Fetches only the status field of that TruckVisitDetails entity instead of the whole row.
      ValueObject fieldVao = FrameworkPresentationUtils.getEntityFieldValues("TruckVisitDetails", tvdtlsGkey, fields, false);
      TruckVisitStatusEnum tvdtlsStatus = (TruckVisitStatusEnum) fieldVao.getFieldValue(RoadField.TVDTLS_STATUS);
      // Calling equals on the TROUBLE constant makes a null status count as not in trouble, so the
      // action is then disabled.
      enableActionElements(ArgoUserActions.ROD_RESOLVE_TRUCK_VISIT_TROUBLE, TruckVisitStatusEnum.TROUBLE.equals(tvdtlsStatus));
    }
  }
}
