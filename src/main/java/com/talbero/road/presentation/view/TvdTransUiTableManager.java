package com.talbero.road.presentation.view;

import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.framework.util.attributes.IAttributeHolder;
import com.talbero.road.RoadField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TvdTransUiTableManager extends DefaultSharedUiTableManager {

    /**
     * Create Query for default TvdTrans pull.
     *
     * @return the default query restricted to the selected truck visit
     */
    @Override
    public DataQuery createQuery() {
        //Get the default query. Then add predicate that the
        //TvdTrans's truck visit matches the selected truck visit.
        DomainQuery query = (DomainQuery) super.createQuery();
        // The filter keeps only rows whose TRAN_TRUCK_VISIT equals that single gkey. Any further
        // gkeys in the parent's source list have no effect.
        query.addDqPredicate(PredicateFactory.eq(RoadField.TRAN_TRUCK_VISIT, getTvdtlsGkey()));
        return query;
    }

    /**
     * Resolves the gkey from a parent command's "source" list or, when there is no parent, from
     * the sourceFormController's entity. Only the first gkey is used. If neither attribute is set,
     * the list stays empty and get(0) throws IndexOutOfBoundsException.
     */
    private Serializable getTvdtlsGkey() {
        List<Serializable> gkeys = new ArrayList<Serializable>();
        IAttributeHolder parentVh;
        Object parent = getAttribute("parent");
        if (parent != null && parent instanceof VariformUiCommand) {
            VariformUiCommand parentCommand = (VariformUiCommand) parent;
            gkeys = (List<Serializable>) parentCommand.getAttribute("source");
        } else if (parent != null && parent instanceof IAttributeHolder) {
            parentVh = (IAttributeHolder) parent;
            gkeys = (List<Serializable>) parentVh.getAttribute("source");
        } else if (getAttribute("sourceFormController") != null) {
            //Without a parent, the source gkey is derived from the FormController
            FormController sourceFormController = (FormController) getAttribute("sourceFormController");
            Serializable entityGkey = sourceFormController.getEntityGkey();
            gkeys.add(entityGkey);
        }

        return gkeys.get(0);
    }
}
