// Stand-in for the host platform's com.talbero.argo.business.extract.billing.IChargeableAppointment: a plain shell holding only the members the module calls.
package com.talbero.argo.business.extract.billing;

public interface IChargeableAppointment extends com.talbero.argo.business.api.LogicalEntity {

    default com.talbero.argo.util.BatchResult extractChargeableEvents(java.util.Map a0, java.lang.Long a1) { return null; }

    default com.talbero.framework.portal.query.DomainQuery getDqChargeableEvents() { return null; }

    /**
     * @return the appointment's number, written on its chargeable events
     */
    default java.lang.Long getApptNbr() { return null; }

    /**
     * Writes the appointment's details (times, gate, truck, equipment...) on a chargeable event of it.
     */
    default void populateChargeableAppointmentEvent(com.talbero.argo.business.extract.ChargeableAppointmentEvent a0, java.util.Map a1) {}
}
