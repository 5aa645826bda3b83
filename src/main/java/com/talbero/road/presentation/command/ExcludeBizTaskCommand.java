package com.talbero.road.presentation.command;

/**
 * To exclude the selected service type from the BizTasks while visit creation at Dispatch/Security Gate.
 */
public class ExcludeBizTaskCommand extends IncludeExcludeBizTaskCommand {

	/**
	 * The value is resolved to an IncludeExcludeEnum by the parent constructor.
	 */
	ExcludeBizTaskCommand(String inIncludeExcludeValue) {
		super(inIncludeExcludeValue);
	}

}
