/*
 * Shows archived gate appointments tied to one archived truck visit appointment, whose key is the
 * first entry of the parent command's "source" list.
 */
package com.talbero.road.presentation.view;

import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.road.RoadArchiveApptsField;

import java.io.Serializable;
import java.util.List;

public class ArchiveTruckVisitAssociateAppointmentUiTableManager extends DefaultSharedUiTableManager{
    public DataQuery createQuery() {
        DomainQuery domainQuery = (DomainQuery)super.createQuery();
        Object parent = getAttribute("parent");
        // Without a parent VariformUiCommand or with an empty source list, no predicate is added
        // and the inherited query is returned unfiltered; only the first key is used even when
        // several are present.
        if (parent != null && parent instanceof VariformUiCommand) {
            VariformUiCommand tvapptCommand = (VariformUiCommand) parent;
            List<Serializable> gkeys = (List) tvapptCommand.getAttribute("source");
            if (!gkeys.isEmpty()) {
                domainQuery.addDqPredicate(PredicateFactory.eq(RoadArchiveApptsField.AR_GAPPT_AR_TRUCK_VISIT_APPOINTMENT, gkeys.get(0)));
            }
        }
        return domainQuery;
    }

}
