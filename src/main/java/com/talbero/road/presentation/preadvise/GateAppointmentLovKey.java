/*
 * Identifies the gate appointment list of values by the fixed key
 * "appointmentsLov.gateAppointment" and carries the gate gkey given at construction.
 */
package com.talbero.road.presentation.preadvise;

import com.talbero.framework.presentation.lovs.key.AbstractLovKey;

import java.io.Serializable;

public class GateAppointmentLovKey extends AbstractLovKey {

    private Serializable _gateGkey;

    public GateAppointmentLovKey(Serializable inGateGkey) {
        _gateGkey = inGateGkey;
    }

    public Serializable getGateGkey() {
        return _gateGkey;
    }

    @Override
    public String getKey() {
        return _loveKey;
    }

    private String _loveKey = "appointmentsLov.gateAppointment";

}
