/*
 * Fills the trouble message child table of a transaction through a custom query instead of the
 * default one. For the master row's primary key, it calls the "getTroubleMessagesByTran" query of
 * "roadFacade" and hands back the response. The two constructors differ only in how the master
 * reference field id is given.
 */
package com.talbero.road.ulc.server.application.controller.table;

import com.talbero.argo.ulc.server.application.controller.table.AbstractCustomQueryResultChildTableViewController;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.road.RoadField;

/**
 * Controller for the table of trouble messages of a transaction.
 */

public class TranMessagesChildTableViewController extends AbstractCustomQueryResultChildTableViewController {

    public TranMessagesChildTableViewController(String inTableVariformId, MetafieldId inMasterRefFieldId, String inEntityName) {
        super(inTableVariformId, inMasterRefFieldId, inEntityName);
    }
    
    public TranMessagesChildTableViewController(String inTableVariformId, String inMasterRefFieldId, String inEntityName) {
        // The string form is turned into a MetafieldId through MetafieldIdFactory.valueOf before
        // it reaches the parent.
        super(inTableVariformId, MetafieldIdFactory.valueOf(inMasterRefFieldId), inEntityName);
    }
    
    protected BizResponse fetchTableData() {
        // The request runs under the user context of the ULC request current at fetch time.
        UlcRequestContext requestContext = UlcRequestContextFactory.currentUlcRequestContext();
        BizRequest req = new BizRequest(requestContext.getUserContext());
        // _masterPrimaryKey is the inherited key of the selected master record and is sent as the
        // TRAN_GKEY parameter.
        req.setParameter(RoadField.TRAN_GKEY.toString(), _masterPrimaryKey);
        req.setQueryTarget("roadFacade", "getTroubleMessagesByTran");
        BizResponse rsp = CrudDelegate.processBizRequest(req);
        rsp.getValueObject("DocumentMessage");
        return rsp;
    }
}
