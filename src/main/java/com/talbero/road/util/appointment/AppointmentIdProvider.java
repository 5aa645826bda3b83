/*
 * Returns the next value of the appointment sequence, passing the current thread's complex key,
 * cast to Long, to the inherited sequence provider.
 */
package com.talbero.road.util.appointment;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.ArgoSequenceProvider;

/**
 * Returns the next Appointment Id
 *
 */
public class AppointmentIdProvider extends ArgoSequenceProvider {

	public Long getNextAppointmentId() {
		return super.getNextSeqValue(_extractApptSeq, (Long)ContextHelper.getThreadComplexKey());
	}
	private String _extractApptSeq = "APPOINTMENT_SEQUENCE";
}
