package com.talbero.road.presentation;

/**
 * Constants of the road screens.
 */
public interface RoadPresentationConstants {

    /**
     * Key of the list of the fields configurable on a truck visit appointment stage (served by
     * AppointmentLovFactory).
     */
    String APPOINTMENT_TV_CONF_FIELDS_LOV = "appointmentsLov.appointmentTvFieldIds";
}
