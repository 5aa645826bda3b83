/*
 * Supplies the trouble messages table for a transaction from the road facade's
 * getTroubleMessagesByTran query, passing the base entity gkey as the TRAN_GKEY parameter.
 */
package com.talbero.road.presentation.view;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.road.RoadField;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Table Manager for Trouble Messages on the Transaction Edit Form
 */

public class TranMsgsUiTableManager extends TruckTransactionSharedUiTableManager {
    public List<ValueObject> createCustomModel(@Nullable Map inArgs) throws BizViolation {
        List<ValueObject> vaos = new ArrayList<ValueObject>();
        BizRequest req = new BizRequest(FrameworkPresentationUtils.getUserContext());
        req.setParameter(RoadField.TRAN_GKEY.toString(), getBaseEntityGkey());
        req.setQueryTarget("roadFacade", "getTroubleMessagesByTran");
        BizResponse rsp = CrudDelegate.processBizRequest(req);
        // The rows returned are the response's query result list itself; the empty list built
        // above is replaced.
        vaos = rsp.getQueryResult().getRetrievedResults();
        return vaos;
    }
}
