/*
 * Shows the truck visit statistics record for one truck visit. configure() runs the base setup and
 * then loads the form with the statistics record's primary key. That key comes from a query,
 * getTvstatPrimaryKey(), on TruckVisitStats filtered by the truck visit gkey. getTvdtlsGkey()
 * finds that gkey from the parent command, a parent attribute holder, or a source form controller,
 * in that order.
 */
package com.talbero.road.presentation.controller;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudBizDelegate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.attributes.IAttributeHolder;
import com.talbero.road.RoadField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Shows the statistics of a truck visit.
 */
public class TvdStatisticsFormController extends FormController {

    /**
     * Populates the form with the truck visit statistics object of the truck visit.
     */
    @Override
    protected void configure() {

        // The base configuration runs before the data is loaded into the form.
        super.configure();
        try {
            // If no statistics record matches the visit, getTvstatPrimaryKey() returns null and
            // that null is passed to populateData.
            populateData(getTvstatPrimaryKey());
        } catch (BizViolation inBizViolation) {
            // A business violation while loading is only logged. The form stays open without data
            // rather than failing.
            LOGGER.error(inBizViolation.getLocalizedMessage());
        }
    }

    /**
     * @return Gkey of the Truck Visit Details object to which, this truck visit statistics object is associated.
     */
    private Serializable getTvdtlsGkey() {
        // Starts as an empty list so the sourceFormController branch has a list to add to.
        List<Serializable> gkeys = new ArrayList<Serializable>();
        Object parent = getAttribute("parent");
        // The VariformUiCommand case is tested before the general IAttributeHolder case, so a
        // command parent takes its "source" from this branch.
        if (parent != null && parent instanceof VariformUiCommand) {
            VariformUiCommand parentCommand = (VariformUiCommand) parent;
            gkeys = (List<Serializable>) parentCommand.getAttribute("source");
        } else if (parent != null && parent instanceof IAttributeHolder) {
            IAttributeHolder parentVh = (IAttributeHolder) parent;
            gkeys = (List<Serializable>) parentVh.getAttribute("source");
        } else if (getAttribute("sourceFormController") != null) {
            FormController sourceFormController = (FormController) getAttribute("sourceFormController");
            Serializable entityGkey = sourceFormController.getEntityGkey();
            // Wraps the source form's entity gkey as a one-element list, so every branch ends in
            // the same get(0) below.
            gkeys.add(entityGkey);
        }

        // Only the first gkey is used, even when the source list holds several.
        return gkeys.get(0);
    }

    /**
     * Retrieve the primary key of the truck visit statistics object associated with Truck Visit Details object.
     *
     * @return Gkey of the Truck Visit Statistics object.
     */
    private Serializable getTvstatPrimaryKey() {

        Serializable gkey = null;
        RequestContext context = PresentationContextUtils.getRequestContext();
        // Builds a TruckVisitStats query with one predicate: the statistics record's truck visit
        // field equals the visit gkey.
        DomainQuery dq = QueryUtils.createDomainQuery("TruckVisitStats").addDqPredicate(
                PredicateFactory.eq(RoadField.TVSTAT_TRUCK_VISIT, getTvdtlsGkey()));
        // The CRUD delegate is taken from the current request context's beans.
        CrudBizDelegate crudDelegate = (CrudBizDelegate) context.getBean("crudBizDelegate");
        BizResponse bizResponse = crudDelegate.processQuery(context, dq);
        ValueHolder vh = bizResponse.getValueObject("TruckVisitStats");
        if (vh != null) {
            // Only the primary key of the returned value object is kept; the other fields are not
            // used here.
            gkey = vh.getEntityPrimaryKey();
        }

        return gkey;
    }

    private static final Logger LOGGER = Logger.getLogger(TvdStatisticsFormController.class);
}
