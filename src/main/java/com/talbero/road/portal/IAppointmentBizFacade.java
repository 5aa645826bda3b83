/*
 * Declares two yes-or-no appointment checks, each over an array of appointment gkeys, for gate
 * appointments and truck visit appointments.
 */
package com.talbero.road.portal;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;

import java.io.Serializable;

/**
 * Appointment checks for the screens, bean "appointmentBizFacade".
 */
public interface IAppointmentBizFacade {

    Boolean isCancelOrCloseAllowedForGateAppointment(UserContext inUserContext, MessageCollector inMessageCollector, Serializable[] inApptGkeys);

    /**
     * Takes the same inputs as the gate appointment check above.
     */
    Boolean isCancelOrCloseAllowedForTVAppointment(UserContext inUserContext, MessageCollector inMessageCollector, Serializable[] inApptGkeys);
}
