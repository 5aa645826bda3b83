/*
 * Declares gate appointment lookup by id and a check of the appointment's time.
 */
package com.talbero.road.business.appointment.api;

import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.IAppointment;

/**
 * Looks up and validates gate appointments for the gate API.
 */
public interface IGateAppointmentManager {

    GateAppointment getAppointmentById(Long inAppointmentId);

    /**
     * Id form returns the appointment it checked; the other form returns nothing.
     */
    GateAppointment validateAppointmentTime(Long inAppointmentId) throws BizViolation;

    void validateAppointmentTime(IAppointment inAppointment) throws BizViolation;
}
