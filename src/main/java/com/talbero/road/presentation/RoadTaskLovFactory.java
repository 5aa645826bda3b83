/*
 * Builds the pick lists for three task settings, chosen by comparing the requested key with three
 * static keys. Message level and compare target are fixed lists of labels, while the event type
 * list is read from the database on every call. fetchLov tests the keys in order and returns a
 * newly built BasicLov for the first match, so no list is shared between requests. Any other key
 * yields null, so callers must handle a null result.
 */
package com.talbero.road.presentation;

import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.lovs.Lov;
import com.talbero.framework.presentation.lovs.LovFactory;
import com.talbero.framework.presentation.lovs.Style;
import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.lovs.list.BasicLov;
import com.talbero.framework.presentation.lovs.value.LocalizedLovValue;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.road.portal.GateConfigurationParameterConstants;
import com.talbero.services.ServicesField;

import java.util.ArrayList;

/**
 * LOV factory for Road task settings: message level, scan comparison target and event type id.
 */
public class RoadTaskLovFactory implements LovFactory, GateConfigurationParameterConstants {

    /**
     * The keys are created once and compared with equals in fetchLov, so a request only matches if
     * its key is equal to one of these.
     */
    private static final LovKey TASK_MESSAGE_LEVEL = LovKeyFactory.valueOf("roadTaskLov.taskMessageLevel");
    private static final LovKey TASK_COMPARE_SCANS_TO = LovKeyFactory.valueOf("roadTaskLov.taskCompareScansTo");
    private static final LovKey TASK_EVENT_ID = LovKeyFactory.valueOf("roadTaskLov.taskEventId");

    @Override
    public Lov fetchLov(LovKey inLovKey, RequestContext inRequestContext) {
        // Stays null when none of the three branches matches the requested key.
        Lov lov = null;

        if (TASK_MESSAGE_LEVEL.equals(inLovKey)) {
            BasicLov fixedLov = new BasicLov();
            fixedLov.setStyle(Style.LABEL_ONLY);

            // Each value uses the same text as key and label, so choosing ERROR stores ERROR. The
            // list order is the order shown to the user.
            ArrayList list = new ArrayList();
            list.add(new LocalizedLovValue("ERROR", "ERROR"));
            list.add(new LocalizedLovValue("WARNING", "WARNING"));
            list.add(new LocalizedLovValue("INFO", "INFO"));
            list.add(new LocalizedLovValue("NONE", "NONE"));
            fixedLov.setCollection(list);
            lov = fixedLov;
        }
        else if (TASK_COMPARE_SCANS_TO.equals(inLovKey)) {
            BasicLov fixedLov = new BasicLov();
            // Only these two compare targets are offered, each again with identical key and label.
            fixedLov.setStyle(Style.LABEL_PAREN_KEY);

            ArrayList list = new ArrayList();
            list.add(new LocalizedLovValue("appointments", "appointments"));
            list.add(new LocalizedLovValue("transactions", "transactions"));
            fixedLov.setCollection(list);
            lov = fixedLov;
        }
        else if (TASK_EVENT_ID.equals(inLovKey)) {
            // Get all "active" event types.
            DomainQuery dq = QueryUtils.createDomainQuery("EventType")
                    .addDqPredicate(PredicateFactory.eq(ServicesField.EVNTTYPE_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE))
                    // Don't show UPDATE_VV and UPDATE_RV
                    .addDqPredicate(PredicateFactory.ne(ServicesField.EVNTTYPE_ID, EventEnum.UPDATE_RV))
                    .addDqPredicate(PredicateFactory.ne(ServicesField.EVNTTYPE_ID, EventEnum.UPDATE_VV))
                    .addDqField(ServicesField.EVNTTYPE_ID)
                    .addDqOrdering(Ordering.asc(ServicesField.EVNTTYPE_ID));

            // Unlike the compare-target list, this list uses the label-only style, like the
            // message-level list.
            BasicLov fixedLov = new BasicLov();
            fixedLov.setStyle(Style.LABEL_ONLY);

            ArrayList<LocalizedLovValue> list = new ArrayList<LocalizedLovValue>();
            // The query runs as the current user on every call and nothing is cached, so an event
            // type that becomes active appears on the next fetch.
            BizResponse response = CrudDelegate.doDomainQuery(FrameworkPresentationUtils.getUserContext(), dq);
            QueryResult result = response.getQueryResult();
            // Rows are read by index up to the total result count. Each event type id becomes both
            // key and label, in the ascending id order set by the query.
            for (int i = 0; i < result.getTotalResultCount(); i++) {
                String eventTypeId = (String) result.getValue(i, ServicesField.EVNTTYPE_ID);
                list.add(new LocalizedLovValue(eventTypeId, eventTypeId));
            }
            fixedLov.setCollection(list);
            lov = fixedLov;
        }
        // Null for any key other than the three above.
        return lov;
    }
}
