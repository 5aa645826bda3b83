/*
 * Lists service events recorded against one appointment, newest first. The constructor's entity
 * name decides whether events are matched as gate or truck appointment events, and the appointment
 * key is the first entry of the parent command's "source" list.
 */
package com.talbero.road.presentation.view;

import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.services.ServicesField;

import java.io.Serializable;
import java.util.List;

public class AppointmentEventsViewUiTableManager extends DefaultSharedUiTableManager {

    private String _entityName;
    public AppointmentEventsViewUiTableManager(){

    }

    public AppointmentEventsViewUiTableManager(String inEntityname){
        _entityName = inEntityname;
    }

    public DataQuery createQuery() {
        String eventTypeId = getEntityName();
        DomainQuery domainQuery = (DomainQuery)super.createQuery();

        // Events must match both the logical entity class and the primary key; sorting descending
        // by event gkey puts the latest event at the top.
        domainQuery.addDqPredicate(PredicateFactory.eq(ServicesField.EVNT_APPLIED_TO_CLASS, getLogicalEntity())).addDqPredicate(PredicateFactory.eq(ServicesField.EVNT_APPLIED_TO_PRIMARY_KEY, getEntityGkey())).addDqOrdering(Ordering.desc(ServicesField.EVNT_GKEY));
        return domainQuery;
    }

    public String getEntityName() {
        return _entityName;
    }

    private Serializable getEntityGkey() {
        Serializable entityGkey = null;
        Object parent = getAttribute("parent");
        // Without a parent VariformUiCommand, or with an empty source list, the key stays null.
        if (parent != null && parent instanceof VariformUiCommand) {
            VariformUiCommand command = (VariformUiCommand) parent;
            List<Serializable> gkeys = (List) command.getAttribute("source");
            if (!gkeys.isEmpty()) {
                entityGkey = gkeys.get(0);
            }
        }
        return entityGkey;
    }

    private LogicalEntityEnum getLogicalEntity() {
        // Only the exact name "GateAppointment" maps to GAPPT; any other name, including null from
        // the no-argument constructor, falls back to TAPPT.
        return "GateAppointment".equals(getEntityName()) ? LogicalEntityEnum.GAPPT : LogicalEntityEnum.TAPPT;
    }
}
