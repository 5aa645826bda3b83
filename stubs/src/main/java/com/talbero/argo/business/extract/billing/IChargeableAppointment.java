// Stand-in for the host platform's com.talbero.argo.business.extract.billing.IChargeableAppointment: a plain shell holding only the members the module calls.
package com.talbero.argo.business.extract.billing;

public interface IChargeableAppointment {

    default java.lang.Object getDqChargeableEvents() { return null; }
}
