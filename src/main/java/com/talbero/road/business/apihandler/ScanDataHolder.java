/*
 * Pairs a scanned container and a scanned chassis with the gkeys of their damages records,
 * captured once at construction.
 */
package com.talbero.road.business.apihandler;

import com.talbero.road.business.model.ScanChassis;
import com.talbero.road.business.model.ScanContainer;

import java.io.Serializable;

class ScanDataHolder {

    private ScanContainer _scanContainer;
    private ScanChassis _scanChassis;
    /**
     * Stays null when there is no scanned container or it has no damage record.
     */
    private Serializable _scanContainerDamagesGkey;
    private Serializable _scanChassisDamagesGkey;

    /**
     * Either scan may be null. The gkeys are read only here, so later changes to a scan's damage
     * are not reflected in them.
     */
    ScanDataHolder(ScanContainer inScanContainer, ScanChassis inScanChassis) {
        _scanContainer = inScanContainer;
        _scanChassis = inScanChassis;
        if (_scanContainer != null && _scanContainer.getScanctrDamage() != null) {
            _scanContainerDamagesGkey = _scanContainer.getScanctrDamage().getDmgsGkey();
        }
        if (_scanChassis != null && _scanChassis.getScanchsDamage() != null) {
            _scanChassisDamagesGkey = _scanChassis.getScanchsDamage().getDmgsGkey();
        }
    }

    ScanContainer getScanContainer() {
        return _scanContainer;
    }

    ScanChassis getScanChassis() {
        return _scanChassis;
    }

    Serializable getScanContainerDamagesGkey() {
        return _scanContainerDamagesGkey;
    }

    Serializable getScanChassisDamagesGkey() {
        return _scanChassisDamagesGkey;
    }

}
