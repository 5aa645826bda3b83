/*
 * Builds the archived event list query for an archived gate appointment shown on a parent form. It
 * reads the appointment gkey from the parent command's "source" list and loads the appointment
 * number from the archive. It then filters archived events by applied-to class, natural key and
 * primary key, ordered from the highest event gkey down. createQuery reads the gkey twice, each
 * time from the parent's source list.
 */
package com.talbero.road.presentation.command;

import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.framework.util.ValueObject;
import com.talbero.road.RoadArchiveApptsField;
import com.talbero.services.ServicesArchiveField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates a query filtered on the Gate Appointment Entity and NaturalKey displayed on the parent form
 *
 */

public class ArchiveGateApptEventHistorySharedUiTableManager extends DefaultSharedUiTableManager {

    /**
     * Gets the first archived appointment gkey from the source of the parent command.
     * @return Serializable
     */
    private Serializable getArchivedApptGkey() {
        // Stays empty when the parent attribute is missing or is not a VariformUiCommand, and
        // get(0) then throws IndexOutOfBoundsException.
        List<Serializable> gkeys = new ArrayList<Serializable>();
        Object parentObj = getAttribute("parent");
        if (parentObj != null && parentObj instanceof VariformUiCommand) {
            VariformUiCommand parent = (VariformUiCommand) parentObj;
            gkeys = (List<Serializable>) parent.getAttribute("source");
        }
        // Only the first selected gkey is used, and any others are ignored.
        return gkeys.get(0);
    }

    @Override
    public DataQuery createQuery() {

        Serializable ariGkey = getArchivedApptGkey();

        MetafieldIdList inMetafields =new MetafieldIdList();
        inMetafields.add(RoadArchiveApptsField.AR_GAPPT_NBR);
        // Fetches only the appointment number field of the archived appointment.
        ValueObject inV = FrameworkPresentationUtils.getEntityFieldValues("ArchiveGateAppointment", ariGkey, inMetafields, false);
        Long arApptNbr = (Long) inV.getFieldValue(RoadArchiveApptsField.AR_GAPPT_NBR);

        DomainQuery dq = QueryUtils.createDomainQuery("ArchiveEvent");
        // The class is matched against the enum's name string rather than the enum itself.
        dq.addDqPredicate( PredicateFactory.eq( ServicesArchiveField.AR_EVNT_APPLIED_TO_CLASS, LogicalEntityEnum.GAPPT.getName()) );
        // With no appointment number, the natural key filter is skipped and matching rests on the
        // class and primary key only.
        if (arApptNbr != null) {
            dq.addDqPredicate( PredicateFactory.eq( ServicesArchiveField.AR_EVNT_APPLIED_TO_NATURAL_KEY, arApptNbr) );
        }
        // The primary key filter is always added, so even without a number only events of this
        // appointment match.
        dq.addDqPredicate( PredicateFactory.eq( ServicesArchiveField.AR_EVNT_APPLIED_TO_PRIMARY_KEY, getArchivedApptGkey() ));
        // Descending event gkey puts the highest gkey first.
        dq.addDqOrdering(Ordering.desc(ServicesArchiveField.AR_EVNT_GKEY));

        return (dq);
    }
}
