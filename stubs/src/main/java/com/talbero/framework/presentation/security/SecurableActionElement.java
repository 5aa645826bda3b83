// Stand-in for the host platform's com.talbero.framework.presentation.security.SecurableActionElement: written by hand from the module's calls; plain, in memory.
package com.talbero.framework.presentation.security;

import com.talbero.framework.presentation.util.UserAction;
import com.talbero.security.authorization.securable.ISecurableObject;

/** A securable object: a user action on an element (a variform id), or the action alone when no element is given. */
public class SecurableActionElement implements ISecurableObject {

    private final UserAction _action;
    private final String _elementId;

    private SecurableActionElement(UserAction inAction, String inElementId) {
        _action = inAction;
        _elementId = inElementId;
    }

    public static SecurableActionElement valueOf(UserAction inAction, String inElementId) {
        return new SecurableActionElement(inAction, inElementId);
    }

    public UserAction getAction() { return _action; }

    public String getElementId() { return _elementId; }

    public String getName() {
        String action = _action == null ? null : _action.getName();
        return _elementId == null ? action : action + ":" + _elementId;
    }

    public boolean equals(Object inOther) {
        if (!(inOther instanceof SecurableActionElement)) {
            return false;
        }
        String name = getName();
        String otherName = ((SecurableActionElement) inOther).getName();
        return name == null ? otherName == null : name.equals(otherName);
    }

    public int hashCode() {
        String name = getName();
        return name == null ? 0 : name.hashCode();
    }

    public String toString() { return getName(); }
}
