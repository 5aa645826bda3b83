/*
 * A VariformUiCommand built on a given form id that adds no behaviour of its own: execute hands
 * its arguments, null included, straight to the parent implementation.
 */
package com.talbero.road.presentation.command;

import com.talbero.framework.presentation.command.VariformUiCommand;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FailureActionBizTaskCommand extends VariformUiCommand {

    public FailureActionBizTaskCommand(@NotNull String inVariformId) {
        super(inVariformId);
    }

    @Override
    public Object execute(@Nullable Map<String, Object> inArguments) {
    	return super.execute(inArguments);
    }    
}
