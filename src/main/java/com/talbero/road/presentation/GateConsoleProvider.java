package com.talbero.road.presentation;

import com.talbero.argo.portal.context.ArgoUserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.util.ValueHolder;

import java.io.Serializable;

/**
 * Provides the gate console of the current user, opening the console acquisition form if none is assigned yet.
 */
public class GateConsoleProvider {
  /**
   * restricted default constructor
   */
  private GateConsoleProvider() {
  }

  /**
   * Returns the current user's console gkey, or null if none is set after this call. The
   * acquisition form opens only when no console is assigned, the console window has not been shown
   * yet, and getConsoles returned non-null.
   */
  public static Long getConsole(IEntityCommand inOnSubmitCommand, Serializable[] inPrimaryKeys, String inGateId ) {

    Long  consoleGkey = null;
    //try to acquire a gate console assigned to current user, in case the user has none assigned
    //acquire it if possible
    ArgoUserContext userContext = (ArgoUserContext)FrameworkPresentationUtils.getUserContext();
    ValueHolder vao= RoadDelegate.getConsoles(userContext);
    if (userContext.getConsoleGkey() == null && !userContext.isConsoleWindowShown() && vao != null) {
      //Open console acquisition panel
      final VariformUiCommand consoleVariformUiCommand = new VariformUiCommand("ROD033");
      consoleVariformUiCommand.setAttribute("actionCommand", inOnSubmitCommand);
      if(inGateId != null) {
        consoleVariformUiCommand.setAttribute("masterRefFieldValue", inGateId );
      }
      consoleVariformUiCommand.execute();
    }
    // Get the console set by acquire console panel
    if (userContext.getConsoleGkey() != null) {
      // The stored console gkey is cast to String and parsed. A value that is not numeric throws
      // NumberFormatException.
      consoleGkey = Long.valueOf((String) userContext.getConsoleGkey());
    }
    return consoleGkey;
  }
}
