/*
 * Forwards the first selected source item to the dialog callback held by the variform command in
 * this command's "parent" attribute, under the key "duplicateBookingsVaos". It then fires a close
 * listener taken from this command or, failing that, from its parent. The callback always runs
 * before the listener.
 */
package com.talbero.road.zk.view.command;

import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.IDialogCallback;
import com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class SelectDuplicateBookingCommand extends AbstractBaseCommand {

	@Override
	public Object execute(@Nullable Map<String, Object> inArguments) {
		// This "parent" attribute is read separately from getParent(), which is used below only
		// for the listener fallback.
		VariformUiCommand selectBkgVariCmd = (VariformUiCommand) getAttribute("parent");
		IDialogCallback<Map<String, Object>> callback = (IDialogCallback) selectBkgVariCmd.getAttribute("actionCommand");
		Map<String, Object> argMap = new HashMap<>();
		// Only the first source element is forwarded.
		argMap.put("duplicateBookingsVaos", getSource().get(0));
		callback.process(argMap);

		// Fall back to the parent command's close listener when none is set here
		ICarinaEventListener closeListener = (ICarinaEventListener) this.getAttribute("closeListener");
		if (closeListener == null) {
			Object parent = getParent();
			if (parent instanceof IBaseCommand) {
				closeListener = (ICarinaEventListener) ((IBaseCommand) parent).getAttribute("closeListener");
			}
		}
		if (closeListener != null) {
			// The listener is invoked with a null event.
			closeListener.actionPerformed(null);
		}
		// The result reaches the caller through the callback, not this return value.
		return null;
	}
}
