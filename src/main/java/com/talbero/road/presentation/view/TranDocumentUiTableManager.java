/*
 * Fills a transaction's documents table through the road facade's getDocsByTran query, passing the
 * transaction gkey taken from the parent command's "source" list. When the response carries no
 * "Document" value object, its query result is replaced with an empty one before the rows are
 * read.
 */
package com.talbero.road.presentation.view;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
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

/**
 * This table manager is used to display Documents associated with Transaction
 * This is a custom implementation to display Documents in a table on the Edit page for Transaction
 * It overrides a subset of methods from DefaultSharedUiTableManager to implement the custom logic required for the Document table on Truck Transaction page
 */

public class TranDocumentUiTableManager extends DefaultSharedUiTableManager {

    @Override
    public DataQuery createQuery() {

        DomainQuery query = (DomainQuery) super.createQuery();
        query.addDqPredicate(PredicateFactory.eq(RoadField.DOC_TRANSACTION, getBaseEntityGkey()));
        return null;
    }

    public List<ValueObject> createCustomModel(@Nullable Map inArgs) throws BizViolation {
        List<ValueObject> vaos = new ArrayList<ValueObject>();
        BizRequest req = new BizRequest(FrameworkPresentationUtils.getUserContext());
        req.setParameter(RoadField.TRAN_GKEY.toString(), getBaseEntityGkey());
        req.setQueryTarget("roadFacade", "getDocsByTran");
        BizResponse rsp = CrudDelegate.processBizRequest(req);
        // A missing "Document" entry is treated as no documents, so the table gets an empty list
        // instead of whatever query result came back.
        ValueObject vao = rsp.getValueObject("Document");
        if (vao == null) {
          rsp.setQueryResult(new QueryResultImpl(new ArrayList<Object>()));
        }
        QueryResult qt = rsp.getQueryResult();
        if (qt != null) {
          vaos = (List<ValueObject>) qt.getRetrievedResults();
            }
        return vaos;
    }

    /**
     * Takes the first gkey of the parent VariformUiCommand's "source" list. It returns null when
     * the parent is of another type or the list is missing or empty.
     */
    private Serializable getBaseEntityGkey() {
         List<Serializable> gkeys = new ArrayList<Serializable>();
        Object parent = getAttribute("parent");
        if(parent != null && parent instanceof VariformUiCommand) {
            VariformUiCommand parentCommand = (VariformUiCommand)parent;
            gkeys = (List<Serializable>) parentCommand.getAttribute("source");
        }
        return (gkeys != null && !gkeys.isEmpty() ? gkeys.get(0) : null);
    }
}
