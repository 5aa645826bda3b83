// Stand-in for the host platform's business request invCancelEvent (bean chargeableEventRequests): cancels the selected chargeable events.
package com.talbero.argo.business.extract;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.services.business.event.Event;

import java.io.Serializable;
import java.util.Iterator;

public class ChargeableEventRequests {

    /**
     * Each chargeable appointment event of the request's update operation is marked CANCELLED, and its recorded event
     * is given back to the extraction (its billing batch id reset to the default).
     */
    public void cancelEvent(BizRequest inRequest, BizResponse inOutResponse) {
        for (Iterator it = inRequest.getCrudOperationIterator(); it.hasNext(); ) {
            Object[] keys = ((CrudOperation) it.next()).getPrimaryKeys();
            for (Object stored : HibernateApi.getInstance().findEntitiesByName("ChargeableAppointmentEvent")) {
                ChargeableAppointmentEvent cae = (ChargeableAppointmentEvent) stored;
                if (keys != null && java.util.Arrays.asList(keys).contains(cae.getPrimaryKey())) {
                    cae.setBexaStatus("CANCELLED");
                    for (Object event : HibernateApi.getInstance().findEntitiesByName("Event")) {
                        if (cae.getBexaEventGkey() != null && cae.getBexaEventGkey().equals(((Event) event).getEvntGkey())) {
                            ((Event) event).setEvntBillingExtractBatchId(Event.BILLING_EXTRACT_NEGATIVE_DEFAULT_VALUE);
                        }
                    }
                }
            }
        }
    }
}
