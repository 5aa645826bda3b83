/*
 * A gate stage dialog command for the appointment truck visit stage form, bound to the truck visit
 * type stage field and using the add-truck-visit label and user action.
 */
package com.talbero.road.presentation.command;

import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;

public class GateConfigApptTruckStageVariformUiCommand extends GateStageVariformUiCommand  {
    public GateConfigApptTruckStageVariformUiCommand(Object inMasterRefFieldValue) {
        super(
                "FORM_GATE_CONFIG_APPT_TRUCK_VISIT_STAGE",
                RoadPropertyKeys.ROD_ADD_TRUCK_VISIT,
                RoadField.TVTYPE_STAGE.getFieldId(),
                inMasterRefFieldValue);
    }
}
