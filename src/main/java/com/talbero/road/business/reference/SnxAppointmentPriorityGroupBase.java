package com.talbero.road.business.reference;

/**
 * Common type of the SNX importers and exporter of appointment priority groups.
 */
public interface SnxAppointmentPriorityGroupBase {
}
