/*
 * Identifies the truck visit appointment list of values by the fixed key
 * "appointmentsLov.truckVisitAppointment" and carries the gate gkey passed at construction.
 */
package com.talbero.road.presentation.preadvise;

import com.talbero.framework.presentation.lovs.key.AbstractLovKey;

import java.io.Serializable;

public class TruckVisitAppointmentLovKey extends AbstractLovKey {

    private Serializable _gateGkey;

    public TruckVisitAppointmentLovKey(Serializable inGateGkey) {
        _gateGkey = inGateGkey;
    }

    public Serializable getGateGkey() {
        return _gateGkey;
    }

    @Override
    public String getKey() {
        return _loveKey;
    }

    private String _loveKey = "appointmentsLov.truckVisitAppointment";
}
