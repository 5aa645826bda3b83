/*
 * Turns the table's source keys, each read as a UnitFacilityVisit key, into the unit keys stored
 * on those visits and returns them as an array.
 */
package com.talbero.road.presentation.view;

import com.talbero.argo.presentation.view.ArgoDefaultSharedUiTableManager;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UnitViewGateAppointmentsUiTableManager extends ArgoDefaultSharedUiTableManager {

    public static String BEAN_ID = "unitViewGateAppointmentsUiTableManager";

    public Serializable[] getSourceAsArray() {
        List<Serializable> ufvGkeys = getSource();
        List<Serializable> unitGkeys = new ArrayList<Serializable>(ufvGkeys.size());
        for (Serializable gkey : ufvGkeys) {
            Serializable unitGkey = (Serializable) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", gkey, UnitField.UFV_UNIT_GKEY);
            // Visits with no unit key are skipped, so the array can be shorter than the source:
            // three source keys with one null unit give two keys, in source order.
            if (unitGkey != null) {
                unitGkeys.add(unitGkey);
            }
        }
        return unitGkeys.toArray(new Serializable[unitGkeys.size()]);
    }
}
