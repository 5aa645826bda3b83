/*
 * Builds the truck visit document table from a business request rather than a domain query.
 * createCustomModel takes the truck visit gkey from the first key of the parent command's "source"
 * list. It sends that key to roadFacade.getTruckVisitDocByTvGkey and returns the rows of the
 * response's query result.
 */
package com.talbero.road.presentation.view;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.query.common.impl.QueryResultImpl;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.road.RoadField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class TruckVisitDocumentUiTableManager extends DefaultSharedUiTableManager {


    @Override
    public DataQuery createQuery() {
        // No domain query is supplied; the rows this class produces come from createCustomModel.
        return null;
    }

    public List<ValueObject> createCustomModel(@Nullable Map inArgs) throws BizViolation {
        List<ValueObject> vaos = new ArrayList<>();
        BizRequest req = new BizRequest(FrameworkPresentationUtils.getUserContext());

        // The key is passed under the TRAN_TRUCK_VISIT field name. It is null when the parent is
        // not a VariformUiCommand or its source list is null or empty.
        req.setParameter(RoadField.TRAN_TRUCK_VISIT.toString(),
                getBaseEntityGkey());
        req.setQueryTarget("roadFacade",
                "getTruckVisitDocByTvGkey");

        BizResponse rsp = CrudDelegate.processBizRequest(req);
        ValueObject vao = rsp.getValueObject("Document");

        // Without a "Document" value object, the query result is replaced by an empty one, so the
        // method returns an empty list whatever rows the response held.
        if (vao == null) {
            rsp.setQueryResult(new QueryResultImpl (new ArrayList()));
        }

        QueryResult qt = rsp.getQueryResult();
        // A response with no query result leaves vaos as the empty list created at the start.
        if (qt != null) {
            vaos = qt.getRetrievedResults();
        }
        return vaos;
    }

    private Serializable getBaseEntityGkey() {
        List<Serializable> gkeys = new ArrayList<Serializable>();
        Object parent = getAttribute("parent");
        // When the parent is a VariformUiCommand, we find the tdt gkey from the parent command attribute.
        if (parent != null && parent instanceof VariformUiCommand) {
            VariformUiCommand parentCommand = (VariformUiCommand) parent;
            gkeys = (List<Serializable>) parentCommand.getAttribute("source");
        }

        return gkeys != null && !gkeys.isEmpty()? gkeys.get(0) : null;
    }
}
