package com.talbero.road.extension.ui;

import com.talbero.extension.handler.AbstractExtensionResponse;

/**
 * Invokes gate appointment extensions before and after an appointment is submitted.
 */
public interface IGateAppointmentInterceptionHandler {

    /**
     * Runs the extension named in the context and returns its response.
     */
    AbstractExtensionResponse invoke(GateAppointmentExtensionContext inContext);
}
