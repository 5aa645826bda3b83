// Stand-in for the host platform's com.talbero.argo.business.api.ArgoAppointmentCancelManager: a plain shell holding only the members the module calls.
package com.talbero.argo.business.api;

public interface ArgoAppointmentCancelManager {

    void cancelGateAppointments(java.lang.Long[] a0) throws com.talbero.framework.util.BizViolation;
}
