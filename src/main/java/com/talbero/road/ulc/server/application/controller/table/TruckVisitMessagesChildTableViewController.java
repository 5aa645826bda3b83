/*
 * Fills a child table of messages for a truck visit by running the roadFacade
 * getMessagesForTruckVisit query. It passes the master record's primary key as the CVD_GKEY
 * parameter, with the current request's user context, and all other table setup comes from the
 * base class.
 */
package com.talbero.road.ulc.server.application.controller.table;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ulc.server.application.controller.table.AbstractCustomQueryResultChildTableViewController;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;

public class TruckVisitMessagesChildTableViewController extends AbstractCustomQueryResultChildTableViewController {
  public TruckVisitMessagesChildTableViewController(String inTableVariformId, MetafieldId inMasterRefFieldId, String inEntityName) {
    super(inTableVariformId, inMasterRefFieldId, inEntityName);
  }

  /**
   * Takes the master reference field as a string id and converts it with MetafieldIdFactory before
   * passing it to the base constructor.
   */
  public TruckVisitMessagesChildTableViewController(String inTableVariformId, String inMasterRefFieldId, String inEntityName) {
    super(inTableVariformId, MetafieldIdFactory.valueOf(inMasterRefFieldId), inEntityName);
  }

  protected BizResponse fetchTableData() {
    UlcRequestContext requestContext = UlcRequestContextFactory.currentUlcRequestContext();
    BizRequest req = new BizRequest(requestContext.getUserContext());
    req.setParameter(ArgoField.CVD_GKEY.toString(), _masterPrimaryKey);
    req.setQueryTarget("roadFacade", "getMessagesForTruckVisit");
    return CrudDelegate.processBizRequest(req);
  }
}
