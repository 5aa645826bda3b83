/*
 * Extension callback with a pre hook and a post hook that each receive a gate appointment to
 * inspect or change.
 */
package com.talbero.external.road;

import com.talbero.external.framework.EExtensionCallback;
import com.talbero.road.business.appointment.model.GateAppointment;

public interface EGateAppointmentInterceptor extends EExtensionCallback {

	public void preAppointmentInterceptor(final GateAppointment inGateAppointment);

	public void postAppointmentInterceptor(final GateAppointment inGateAppointment);

}
