/*
 * Calls the custom gate appointment interceptor either before or after a gate appointment is
 * processed, as the context's pre-intercept flag says. The extension is always the one named
 * CustomGateAppointmentInterceptor of type GATE_APPOINTMENT_INTERCEPTOR for the context's user,
 * and the response is a bare AbstractExtensionResponse that safeInvoke never writes to. Callers
 * get the handler as the bean gateAppointmentInterceptionHandler.
 */
package com.talbero.road.extension.ui;

import com.talbero.extension.handler.AbstractExtensionResponse;
import com.talbero.extension.handler.business.AbstractExtensionHandler;
import com.talbero.extension.invocation.dynamiccode.IExtension;
import com.talbero.external.road.EGateAppointmentInterceptor;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.extension.RoadExtensionTypes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GateAppointmentInterceptionHandler extends AbstractExtensionHandler<GateAppointmentExtensionContext, EGateAppointmentInterceptor, AbstractExtensionResponse>
		implements IGateAppointmentInterceptionHandler {

	private static final String CUSTOM_APPOINTMENT_INTERCEPTOR = "CustomGateAppointmentInterceptor";

	@Override
	protected void safeInvoke(GateAppointmentExtensionContext inContext, EGateAppointmentInterceptor inInterceptor, AbstractExtensionResponse inResponse) {

		boolean isPreIntercept = inContext.isPreIntercept();
		GateAppointment inGateAppointment = inContext.getGateAppointment();
		// true runs only preAppointmentInterceptor and false only postAppointmentInterceptor, so
		// covering both needs two calls, with the flag changed through setPreIntercept or a new
		// context.
		if(isPreIntercept) {
			inInterceptor.preAppointmentInterceptor(inGateAppointment);
        } else {
			inInterceptor.postAppointmentInterceptor(inGateAppointment);
        }

	}

	@Nullable
	@Override
	protected IExtension getCodeExtension(GateAppointmentExtensionContext inContext, AbstractExtensionResponse inResponse) {
		// Ignores the response argument; the result depends only on the user context plus the
		// fixed name and type.
		return RoadBizUtil.findExtension(inContext.getUserContext(), CUSTOM_APPOINTMENT_INTERCEPTOR, RoadExtensionTypes.GATE_APPOINTMENT_INTERCEPTOR);
	}

	@NotNull
	@Override
	protected AbstractExtensionResponse createExtensionResponse() {
		return new AbstractExtensionResponse();
	}

	public static IGateAppointmentInterceptionHandler getHandler() {
		return (IGateAppointmentInterceptionHandler) PortalApplicationContext.getBean("gateAppointmentInterceptionHandler");
	}

}
