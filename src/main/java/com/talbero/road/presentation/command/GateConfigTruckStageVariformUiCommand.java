/*
 * A gate stage dialog command for form ROD056, linked through the truck visit type stage field.
 * After the parent constructor has set its attributes, it also sets gateStage to "tv".
 */
package com.talbero.road.presentation.command;

import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;

public class GateConfigTruckStageVariformUiCommand extends GateStageVariformUiCommand  {
    public GateConfigTruckStageVariformUiCommand(Object inMasterRefFieldValue) {
        super(
                "ROD056",
                RoadPropertyKeys.ROD_ADD_TRUCK_VISIT,
                RoadField.TVTYPE_STAGE.getFieldId(),
                inMasterRefFieldValue);
        setAttribute("gateStage", "tv");
    }
}
