package com.talbero.road.business.adaptor.appointment;

import com.talbero.road.business.adaptor.IGateTaskAdaptor;

/**
 * Marks the gate tasks that deal with appointments (reading, validating or using them), so the gate
 * configuration can tell them apart from the other tasks.
 */
public interface IGateAppointmentTask extends IGateTaskAdaptor {
}
