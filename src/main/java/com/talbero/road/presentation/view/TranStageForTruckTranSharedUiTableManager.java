/*
 * Lists the stages of one truck transaction. UPDATE is always refused and other actions go to the
 * default check. The query is filtered on the stage's transaction. The transaction gkey comes from
 * the parent's "source" attribute or, failing that, from the source form controller's entity gkey.
 */
package com.talbero.road.presentation.view;

import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.framework.util.attributes.IAttributeHolder;
import com.talbero.road.RoadField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TranStageForTruckTranSharedUiTableManager extends DefaultSharedUiTableManager {

    @Override
    public boolean isGrantedBySecurity(UserAction inAction) {
        if (FrameworkUserActions.UPDATE.equals(inAction)) {
            return false;
        }
        return super.isGrantedBySecurity(inAction);
    }

    @Override
    public DataQuery createQuery() {
        DomainQuery query = (DomainQuery) super.createQuery();
        query.addDqPredicate(PredicateFactory.eq(RoadField.STAGE_TRANSACTION, getTranGkey()));
        return query;
    }

    /**
     * Tests the parent as a VariformUiCommand first, then as any IAttributeHolder, and uses the
     * "sourceFormController" attribute only when neither applies. The first gkey of the resulting
     * list is the transaction. An empty list, such as from a holder with no source, makes get(0)
     * throw IndexOutOfBoundsException.
     */
    private Serializable getTranGkey() {
         List<Serializable> gkeys = new ArrayList<Serializable>();
        Object parent = getAttribute("parent");
        if(parent != null && parent instanceof VariformUiCommand) {
            VariformUiCommand parentCommand = (VariformUiCommand)parent;
            gkeys = (List<Serializable>) parentCommand.getAttribute("source");
        }
        else if(parent != null && parent instanceof IAttributeHolder) {
            IAttributeHolder parentVh = (IAttributeHolder)parent;
            if(parentVh.getAttribute("source") != null) {
                 gkeys = (List<Serializable>) parentVh.getAttribute("source");
            }
        }
        else if(getAttribute("sourceFormController") != null) {
            FormController sourceFormController = (FormController) getAttribute("sourceFormController");
            Serializable entityGkey = sourceFormController.getEntityGkey();
            gkeys.add(entityGkey);
        }
        return gkeys.get(0);
    }
}
