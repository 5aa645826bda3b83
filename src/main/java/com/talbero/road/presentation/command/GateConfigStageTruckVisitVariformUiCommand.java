package com.talbero.road.presentation.command;

import com.talbero.framework.util.internationalization.PropertyKey;

import org.jetbrains.annotations.NotNull;

/**
 *  GateConfigStageTruckVisitVariformUiCommand extends GateStageVariformUiCommand
 *  This command is used to open Gate Configuration : Configure Transaction Type Stage for Tran Type Truck Visit
 */
public class GateConfigStageTruckVisitVariformUiCommand extends GateStageVariformUiCommand {

    /**
     * Passes straight through. The label is translated for display, and its key becomes the user
     * action name.
     */
    public GateConfigStageTruckVisitVariformUiCommand(@NotNull String inVariformId, PropertyKey inLabel, String inMasterRefFieldId, Object inMasterRefFieldValue) {
        super(inVariformId, inLabel, inMasterRefFieldId, inMasterRefFieldValue);
    }

}
