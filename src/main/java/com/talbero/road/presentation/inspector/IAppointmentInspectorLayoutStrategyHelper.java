package com.talbero.road.presentation.inspector;

import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.road.portal.IAppointmentBizFacade;

import java.io.Serializable;

/**
 * Helper class which will take care of  basic actions like cancel and close of external reference.
 */
public interface IAppointmentInspectorLayoutStrategyHelper {

	/**
	 * This method is to check the status of Gate Appointment. If Appointment is in Cancelled or Closed state,
	 * Default Cancel and Close actions won't be generated.
	 * @param inApptGkey gkey of the gate appointment
	 * @return whether cancel or close is allowed
	 */
	default Boolean isCancelCloseActionAllowed(Serializable inApptGkey) {
		// As a default method, this check is available to any layout strategy that implements this
		// interface.
		IAppointmentBizFacade apptBizFacade = (IAppointmentBizFacade) PortalApplicationContext
				.getBean("appointmentBizFacade");
		// A new collector is made for each call, and its messages are not read here. The single
		// gkey is wrapped in a one-element array for the facade.
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		return apptBizFacade
				.isCancelOrCloseAllowedForGateAppointment(FrameworkPresentationUtils.getUserContext(), mc, new Serializable[] { inApptGkey });
	}
}
