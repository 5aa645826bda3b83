/*
 * Controls the inspector for archived gate appointments. The unit inspector table is added only
 * when the first selected archive gate appointment has a unit. Every other variform is left to the
 * default rule.
 */
package com.talbero.road.presentation.inspector;

import com.talbero.argo.presentation.ui.inspector.DefaultArgoInspectorController;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.road.RoadArchiveApptsField;

import java.io.Serializable;
import java.util.List;

/**
 *
 *      GAPPT_UNIT_INSPECTOR should be added only when the gate appointment is linked to an unit.
 */
public class ArchiveAppointmentInspectorController extends DefaultArgoInspectorController{
    /**
     * @param inVariformId Variform<br>
     * @return true or false
     */
    @Override
    public boolean shouldInspectionBeAdded(String inVariformId){
        List<Serializable> gkeys = (List<Serializable>) getAttribute("source");
        if("TABLE_GAPPT_UNIT_INSPECTOR".equals(inVariformId)){
            // The unit inspector is added only when the unit field of the first source appointment
            // is non-null.
            return getArGapptUnitGkey() != null;
        }
        return super.shouldInspectionBeAdded(inVariformId);
    }

    /**
     * @return ArchiveGateAppointment Unit
     */
    private Serializable getArGapptUnitGkey(){
        List<Serializable> gkeys = (List<Serializable>) getAttribute( "source" );

        // A null or empty source gives null, so in that case the unit inspector is not added.
        // Otherwise the unit is read from the first gkey's AR_GAPPT_UNIT field.
        return ( gkeys != null && ! gkeys.isEmpty() )
                ? ( Serializable ) FrameworkPresentationUtils.getEntityFieldValue( "ArchiveGateAppointment", gkeys.get( 0 )
                , RoadArchiveApptsField.AR_GAPPT_UNIT ) : null;
    }
}
