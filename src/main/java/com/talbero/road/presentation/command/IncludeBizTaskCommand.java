package com.talbero.road.presentation.command;

/**
 * To include the selected service type into the BizTasks while visit creation at Dispatch/Security Gate.
 */
public class IncludeBizTaskCommand extends IncludeExcludeBizTaskCommand {

    /**
     * The value is resolved to an IncludeExcludeEnum by the parent constructor.
     */
    IncludeBizTaskCommand(String inIncludeExcludeValue) {
        super(inIncludeExcludeValue);
    }

}
