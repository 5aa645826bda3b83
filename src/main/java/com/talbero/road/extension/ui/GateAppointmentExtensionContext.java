package com.talbero.road.extension.ui;

import com.talbero.extension.handler.AbstractExtensionContext;
import com.talbero.framework.portal.UserContext;
import com.talbero.road.business.appointment.model.GateAppointment;

import org.jetbrains.annotations.NotNull;

/**
 * Gate Appointment Extension Context.
 *
 */
public class GateAppointmentExtensionContext extends AbstractExtensionContext {

    private boolean _isPreIntercept;
    private GateAppointment _inGateAppointment;

    /**
     * Holds the appointment and whether the interception comes before or after processing it.
     * setPreIntercept can change the flag after construction.
     */
    public GateAppointmentExtensionContext(@NotNull UserContext inUserContext, GateAppointment inGa, boolean inPreIntercept) {
        super(inUserContext);
        _isPreIntercept = inPreIntercept;
        _inGateAppointment = inGa;
    }

    public void setPreIntercept(boolean inPreIntercept) {
        _isPreIntercept = inPreIntercept;
    }

    /**
     * Returns whether the interception is occurring before processing the gate appointment
     * or after processing it.
     *
     * @return - true if pre-intercept,  false if not.
     */
    public boolean isPreIntercept() {
    	return _isPreIntercept;
    }

    public GateAppointment getGateAppointment() {
        return _inGateAppointment;
    }

	public String getBriefDescription() {
		// Describes the context by its class name only, without the appointment.
		return this.getClass().getName();
	}

}
