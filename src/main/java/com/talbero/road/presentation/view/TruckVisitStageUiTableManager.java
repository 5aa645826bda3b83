/*
 * Lists the stages of one truck visit's statistics record. createQuery adds a predicate on
 * TVSTAGE_TV_STATS whose value comes from getTvstatPrimaryKey. That method queries TruckVisitStats
 * for the record whose truck visit is the key from getTvdtlsGkey and takes its primary key. Each
 * createQuery call therefore runs one extra query through the crudBizDelegate bean before the
 * stage query is returned.
 */
package com.talbero.road.presentation.view;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudBizDelegate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.attributes.IAttributeHolder;
import com.talbero.road.RoadField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TruckVisitStageUiTableManager extends DefaultSharedUiTableManager {


    @Override
    public DataQuery createQuery() {
        DomainQuery query = (DomainQuery) super.createQuery();
        // If no stats record is found, or there is no request context, the predicate compares
        // against null.
        query.addDqPredicate(PredicateFactory.eq(RoadField.TVSTAGE_TV_STATS, getTvstatPrimaryKey()));

        return query;
    }
    /**
     * The first matching source wins: a VariformUiCommand parent, then an IAttributeHolder parent,
     * then the entity gkey of "sourceFormController". Only the last adds to the fresh list.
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
            gkeys.add(entityGkey);
        }

        return gkeys != null && !gkeys.isEmpty() ? gkeys.get(0) : null;
    }

    private Serializable getTvstatPrimaryKey() {
        Serializable gkey = null;
        RequestContext context = PresentationContextUtils.getRequestContext();
        // Without a request context no query is made and null is returned, since both the bean and
        // the query need the context.
        if (context != null) {
            DomainQuery dq = QueryUtils.createDomainQuery("TruckVisitStats")
                    .addDqPredicate(PredicateFactory.eq(RoadField.TVSTAT_TRUCK_VISIT, getTvdtlsGkey()));
            CrudBizDelegate crudDelegate = (CrudBizDelegate) context.getBean("crudBizDelegate");
            BizResponse bizResponse = crudDelegate.processQuery(context, dq);
            // The response is read under the "TruckVisitStats" name; when it holds no value
            // object, the key stays null.
            ValueHolder vh = bizResponse.getValueObject("TruckVisitStats");
            if (vh != null){
                gkey = vh.getEntityPrimaryKey();
            }
        }

        return gkey;
    }

}
