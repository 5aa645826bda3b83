package com.talbero.road.presentation.command;

import com.talbero.framework.util.internationalization.PropertyKey;

import org.jetbrains.annotations.NotNull;

/**
 *  GateConfigStageTranTypeVariformUiCommand extends GateStageVariformUiCommand
 *  This command is used to open Gate Configuration : Configure Transaction Type Stage
 */
public class GateConfigStageTranTypeVariformUiCommand extends GateStageVariformUiCommand {

    /**
     * Passes straight through. The label is translated for display, and its key becomes the user
     * action.
     */
    public GateConfigStageTranTypeVariformUiCommand(@NotNull String inVariformId, PropertyKey inLabel, String inMasterRefFieldId, Object inMasterRefFieldValue) {
        super(inVariformId, inLabel, inMasterRefFieldId, inMasterRefFieldValue);
    }

}
