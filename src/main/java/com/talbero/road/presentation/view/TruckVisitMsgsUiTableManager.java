/*
 * Fills the truck visit message table from roadFacade.getMessagesForTruckVisit. createCustomModel
 * passes the key found by getSourceGkey under the CVD_GKEY field name and returns the rows of the
 * response's query result. The table therefore shows whatever that query target returns for the
 * resolved key.
 */
package com.talbero.road.presentation.view;

import com.talbero.argo.ArgoField;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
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

public class TruckVisitMsgsUiTableManager extends DefaultSharedUiTableManager {

    public List<ValueObject> createCustomModel(@Nullable Map inArgs) throws BizViolation {
        List<ValueObject> vaos = new ArrayList<>();
        BizRequest req = new BizRequest(FrameworkPresentationUtils.getUserContext());

        req.setParameter(ArgoField.CVD_GKEY.toString(),
                getSourceGkey());
        req.setQueryTarget("roadFacade",
                "getMessagesForTruckVisit");

        BizResponse rsp = CrudDelegate.processBizRequest(req);
        // The query result is read without a null check, so the request must return one.
        return rsp.getQueryResult().getRetrievedResults();
    }

    /**
     * Checks, in order, a VariformUiCommand parent, an IAttributeHolder parent and the
     * "sourceFormController" attribute. The first that applies decides the list, even if that list
     * turns out null or empty.
     */
    private Serializable getSourceGkey() {
        List<Serializable> gkeys = new ArrayList<Serializable>();
        Object parent = getAttribute("parent");
        if (parent != null && parent instanceof VariformUiCommand) {
            VariformUiCommand parentCommand = (VariformUiCommand) parent;
            gkeys = (List<Serializable>) parentCommand.getAttribute("source");
        } else if (parent != null && parent instanceof IAttributeHolder) {
            IAttributeHolder parentVh = (IAttributeHolder) parent;
            gkeys = (List<Serializable>) parentVh.getAttribute("source");
        } else if (getAttribute("sourceFormController") != null) {
            FormController sourceFormController = (FormController) getAttribute("sourceFormController");
            Serializable entityGkey = sourceFormController.getEntityGkey();
            gkeys.add(entityGkey);
        }

        // Returns the first key, e.g. source [17] gives 17, or null for a null or empty list.
        return gkeys != null && !gkeys.isEmpty() ? gkeys.get(0) : null;
    }

}
