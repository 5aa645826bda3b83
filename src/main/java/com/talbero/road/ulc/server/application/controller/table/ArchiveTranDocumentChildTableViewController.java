/*
 * Child table of archived documents for one archived transaction. Instead of a standard query, it
 * calls a road facade query keyed by the master row's primary key and returns that response as the
 * table data. When no archive document value object comes back, it substitutes an empty result.
 */
package com.talbero.road.ulc.server.application.controller.table;

import com.talbero.argo.ulc.server.application.controller.table.AbstractCustomQueryResultChildTableViewController;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.query.common.impl.QueryResultImpl;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.ValueObject;
import com.talbero.road.RoadArchiveField;

import java.util.ArrayList;

public class ArchiveTranDocumentChildTableViewController extends AbstractCustomQueryResultChildTableViewController {

  public ArchiveTranDocumentChildTableViewController(String inTableVariformId, MetafieldId inMasterRefFieldId, String inEntityName) {
    super(inTableVariformId, inMasterRefFieldId, inEntityName);
  }
  /**
   * Accepts the master reference field id as a string and converts it through the metafield id
   * factory before handing it to the parent.
   */
  public ArchiveTranDocumentChildTableViewController(String inTableVariformId, String inMasterRefFieldId, String inEntityName) {
    super(inTableVariformId, MetafieldIdFactory.valueOf(inMasterRefFieldId), inEntityName);
  }

  protected BizResponse fetchTableData() {
    UlcRequestContext requestContext = UlcRequestContextFactory.currentUlcRequestContext();
    BizRequest req = new BizRequest(requestContext.getUserContext());

    // The master primary key is sent as the archived transaction key parameter, which is how the
    // facade query selects documents for this transaction.
    req.setParameter(RoadArchiveField.AR_TRAN_GKEY.toString(), this._masterPrimaryKey);
    req.setQueryTarget("roadFacade","getArchiveDocsByTran");
    BizResponse rsp = CrudDelegate.processBizRequest(req);

    // With no ArchiveDocument value object in the response, the query result is replaced by an
    // empty list and the table shows zero rows. Otherwise the response is returned unchanged.
    ValueObject vao = rsp.getValueObject("ArchiveDocument");
    if (vao == null) {
      rsp.setQueryResult(new QueryResultImpl(new ArrayList<Object>()));
    }
    return rsp;
  }

}
