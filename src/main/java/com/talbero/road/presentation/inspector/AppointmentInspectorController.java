package com.talbero.road.presentation.inspector;

import com.talbero.argo.presentation.ui.inspector.DefaultArgoInspectorController;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.road.RoadApptsField;

import java.io.Serializable;
import java.util.List;

/**
 * GAPPT_UNIT_INSPECTOR should be added only when the gate appointment is linked to an unit.
 *
 */
public class AppointmentInspectorController extends DefaultArgoInspectorController{

    /**
     * @param inVariformId Variform
     * @return true or false
     */
    @Override
    public boolean shouldInspectionBeAdded(String inVariformId){
        List<Serializable> gkeys = (List<Serializable>) getAttribute("source");
        // Only the unit table depends on a linked unit. Every other variform follows the base
        // rule.
        if("TABLE_GAPPT_UNIT_INSPECTOR".equals(inVariformId)){
            return getGapptUnitGkey() != null;
        }
       return super.shouldInspectionBeAdded(inVariformId);
    }

    /**
     * @return GateAppointment Unit
     */
    private Serializable getGapptUnitGkey(){
        List<Serializable> gkeys = (List<Serializable>) getAttribute("source");

        // Uses only the first source gkey. With no source the table is left out; otherwise it is
        // added only if the appointment has a unit.
        return (gkeys != null && !gkeys.isEmpty())
                ? (Serializable) FrameworkPresentationUtils.getEntityFieldValue("GateAppointment",
                gkeys.get(0), RoadApptsField.GAPPT_UNIT) : null;
    }
}
