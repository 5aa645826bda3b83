// Stand-in for the host platform's com.talbero.argo.business.extract.billing.IChargeableAppointment: a plain shell holding only the members the module calls.
package com.talbero.argo.business.extract.billing;

public interface IChargeableAppointment {

    default com.talbero.argo.util.BatchResult extractChargeableEvents(java.util.Map a0, java.lang.Long a1) { return null; }

    default com.talbero.framework.portal.query.DomainQuery getDqChargeableEvents() { return null; }
}
