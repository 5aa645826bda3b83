/*
 * Leaves a null appointment reference alone and otherwise writes the cleaned reference back
 * through updateReferenceNumber before submission, so " ref-2 " ends up as "REF-2".
 */
package com.talbero.road.extension.ui;

import com.talbero.external.road.AbstractGateAppointmentInterceptor;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.appointment.model.GateAppointment;

/**
 * A terminal's gate appointment interceptor (stored as CustomGateAppointmentInterceptor): before an appointment is
 * submitted its reference number is trimmed and written in capitals, the way the terminal's booking system keys it.
 */
public class UpperCaseReferenceInterceptor extends AbstractGateAppointmentInterceptor {

    @Override
    public void preAppointmentInterceptor(GateAppointment inAppointment) {
        String reference = inAppointment.getGapptReferenceNbr();
        if (reference != null) {
            try {
                inAppointment.updateReferenceNumber(reference.trim().toUpperCase());
            } catch (BizViolation e) {
                // The overridden method declares no checked exception, so a BizViolation from the
                // update is rethrown wrapped in an IllegalStateException.
                throw new IllegalStateException(e);
            }
        }
    }
}
