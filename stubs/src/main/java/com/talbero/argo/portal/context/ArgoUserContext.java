// Stand-in for the host platform's terminal user context: a user context that also knows the gate console the user works at.
package com.talbero.argo.portal.context;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.scope.ScopeCoordinates;

import java.io.Serializable;

public class ArgoUserContext extends UserContext {

    private Serializable _consoleGkey;
    private boolean _consoleWindowShown;

    public ArgoUserContext(Serializable inUserKey, String inUserId, ScopeCoordinates inScopeCoordinate) {
        super(inUserKey, inUserId, inScopeCoordinate);
    }

    /**
     * @return the primary key of the console the user works at, or null
     */
    public Serializable getConsoleGkey() {
        return _consoleGkey;
    }

    public void setConsoleGkey(Serializable inConsoleGkey) {
        _consoleGkey = inConsoleGkey;
    }

    public boolean isConsoleWindowShown() {
        return _consoleWindowShown;
    }

    public void setConsoleWindowShown(boolean inConsoleWindowShown) {
        _consoleWindowShown = inConsoleWindowShown;
    }
}
