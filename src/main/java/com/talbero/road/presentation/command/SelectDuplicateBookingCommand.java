/*
 * Passes the chosen duplicate-booking selection back to the dialog that asked for it and then
 * closes that dialog. The "parent" attribute must be the VariformUiCommand whose "actionCommand"
 * attribute holds the callback. The first source item is handed to that callback under
 * "duplicateBookingsVaos". A close listener found on this command, or else on its parent command,
 * is then fired.
 */
package com.talbero.road.presentation.command;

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
  public Object execute(@Nullable final Map<String, Object> inArguments) {
    VariformUiCommand selectBkgVariCmd = (VariformUiCommand) getAttribute("parent");
    // Unchecked cast: a missing parent attribute or a callback of another type fails here.
    IDialogCallback<Map<String,Object>> callback  = (IDialogCallback<Map<String, Object>>) selectBkgVariCmd.getAttribute("actionCommand");
    Map<String, Object> argMap = new HashMap<String, Object>();
    argMap.put("duplicateBookingsVaos",getSource().get(0));
    callback.process(argMap);
    ICarinaEventListener listener = (ICarinaEventListener)getAttribute("closeListener");
    // The command's own closeListener is used first; the parent command's listener is the
    // fallback.
    if (listener == null) {
      Object parent = getParent();
      if (parent instanceof IBaseCommand) {
        listener = (ICarinaEventListener) ((IBaseCommand) parent).getAttribute("closeListener");
      }
    }
    if (listener != null) {
      listener.actionPerformed(null);
    }
    // The same first source item given to the callback is also returned to the caller.
    return getSource().get(0);
  }
}
