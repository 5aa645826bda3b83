package com.talbero.external.road;

import com.talbero.external.framework.AbstractExtensionCallback;
import com.talbero.road.business.appointment.model.GateAppointment;

import org.apache.log4j.Logger;

/**
 * This class is the abstract implementation of the extension EGateAppointmentInterceptor.
 */
public class AbstractGateAppointmentInterceptor extends AbstractExtensionCallback  implements EGateAppointmentInterceptor
{

	/**
	 * Executes the extension prior to gate appointment business
	 * @param inAppointment
	 */
	public void preAppointmentInterceptor(final GateAppointment inAppointment)
	{
		// The default only logs. The runtime class name in the message shows which extension was
		// invoked.
		LOGGER.debug(this.getClass().getSimpleName() + " AbstractGateAppointmentInterceptor.preAppointmentInterceptor()");
	}
	/**
	 * This method will be called after the Appointment Business logic has executed
	 * @param inAppointment
	 */
	public void postAppointmentInterceptor(final GateAppointment inAppointment)
	{
		LOGGER.debug(this.getClass().getSimpleName() + " AbstractGateAppointmentInterceptor.postAppointmentInterceptor()");
	}

	/**
	 * One shared logger named after this base class, so output from subclasses also appears under
	 * this name.
	 */
	private static final Logger LOGGER = Logger.getLogger(AbstractGateAppointmentInterceptor.class);
}
