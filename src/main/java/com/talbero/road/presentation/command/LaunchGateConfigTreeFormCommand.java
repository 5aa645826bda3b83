/*
 * Opens the form FORM_GATE_CONFIG_VIEW_ONLY_PANE with destination TAB by building and executing a
 * VariformUiCommand. The arguments are ignored and null is always returned.
 */
package com.talbero.road.presentation.command;

import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.command.DestinationEnum;
import com.talbero.framework.presentation.command.VariformUiCommand;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class LaunchGateConfigTreeFormCommand extends AbstractBaseCommand {
    @Override
    public Object execute(@Nullable Map<String, Object> inArguments) {
        VariformUiCommand command = new VariformUiCommand("FORM_GATE_CONFIG_VIEW_ONLY_PANE");
        command.setDestination(DestinationEnum.TAB);
        command.execute();
        return null;
    }
}
