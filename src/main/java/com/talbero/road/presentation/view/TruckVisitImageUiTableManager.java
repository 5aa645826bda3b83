/*
 * Builds the truck visit image table from a business request instead of a domain query.
 * createCustomModel resolves a gkey through getTvdtlsGkey and sends it under the CVD_GKEY field
 * name to roadFacade.getImagesForTruckVisit. It returns the retrieved rows of the response's query
 * result.
 */
package com.talbero.road.presentation.view;

import com.talbero.argo.ArgoField;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.attributes.IAttributeHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class TruckVisitImageUiTableManager extends DefaultSharedUiTableManager {


    @Override
    public DataQuery createQuery() {
        // No domain query is supplied; rows come from createCustomModel.
        return null;
    }

    public List<ValueObject> createCustomModel(@Nullable Map inArgs) throws BizViolation {
        List<ValueObject> vaos = new ArrayList<>();
        BizRequest req = new BizRequest(FrameworkPresentationUtils.getUserContext());

        req.setParameter(ArgoField.CVD_GKEY.toString(),
                getTvdtlsGkey());
        req.setQueryTarget("roadFacade",
                "getImagesForTruckVisit");

        BizResponse rsp = CrudDelegate.processBizRequest(req);
        ValueObject vao = rsp.getValueObject("Document");

        // The query result is used directly, so the response must carry one.
        return rsp.getQueryResult().getRetrievedResults();
    }

    /**
     * Resolves the key in a fixed order and stops at the first source that applies: a
     * VariformUiCommand parent's "source" list, then an IAttributeHolder parent's "source" list,
     * then the entity gkey of the "sourceFormController" attribute.
     */
    private Serializable getTvdtlsGkey() {
        List<Serializable> gkeys = new ArrayList<Serializable>();
        Object parent = getAttribute("parent");
        // When the parent is a VariformUiCommand, we find the tdt gkey from the parent command attribute.
        if (parent != null && parent instanceof VariformUiCommand) {
            VariformUiCommand parentCommand = (VariformUiCommand) parent;
            gkeys = (List<Serializable>) parentCommand.getAttribute("source");
        } else if (parent != null && parent instanceof IAttributeHolder) {
            IAttributeHolder parentVh = (IAttributeHolder) parent;
            gkeys = (List<Serializable>) parentVh.getAttribute("source");
        } else if (getAttribute("sourceFormController") != null) {
            FormController sourceFormController = (FormController) getAttribute("sourceFormController");
            Serializable entityGkey = sourceFormController.getEntityGkey();
            // Only this branch adds to the fresh list; the others replace it with the parent's
            // list, which may be null.
            gkeys.add(entityGkey);
        }

        // Null or empty lists give null; otherwise the first entry is used, e.g. [5, 9] gives 5.
        return gkeys != null && !gkeys.isEmpty()? gkeys.get(0) : null;
    }
}
