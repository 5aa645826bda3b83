/*
 * Runs when a booking is picked in a duplicate-booking selection form. It passes the first
 * selected source item to a callback stored on the parent command. It then closes the parent
 * window if that window is a dialog.
 */
package com.talbero.road.ulc.server.application.appointment.controller.command;

import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.IDialogCallback;
import com.ulcjava.base.application.ULCDialog;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class SelectDuplicateBookingCommand extends AbstractBaseCommand {

	@Override
	public Object execute(@Nullable Map<String, Object> inArguments) {
		// The parent command must carry both "actionCommand" and "parentWindow" attributes.
		VariformUiCommand selectBkgVariCmd = (VariformUiCommand)this.getAttribute("parent");
		IDialogCallback<Map<String, Object>> callback = (IDialogCallback<Map<String, Object>>)selectBkgVariCmd.getAttribute("actionCommand");
		Map<String, Object> argMap = new HashMap<>();
		// Only the first element of the selection is forwarded, under the key
		// "duplicateBookingsVaos".
		argMap.put("duplicateBookingsVaos", getSource().get(0));
		callback.process(argMap);
		// The dialog is disposed only after the callback has returned, and a parent that is not a
		// dialog stays open.
		Object parentWindow = selectBkgVariCmd.getAttribute("parentWindow");
		if(parentWindow instanceof ULCDialog){
			((ULCDialog)parentWindow).dispose();

		}
		return null;
	}
}
