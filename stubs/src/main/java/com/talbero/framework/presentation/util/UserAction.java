// Stand-in for the host platform's com.talbero.framework.presentation.util.UserAction: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.util;

public class UserAction implements java.io.Serializable {

    public UserAction(java.lang.String inName) {
        _name = inName;
    }

    public static UserAction valueOf(java.lang.String inName) { return new UserAction(inName); }

    public java.lang.String getName() { return _name; }

    @Override
    public boolean equals(java.lang.Object inOther) {
        return inOther instanceof UserAction && _name.equals(((UserAction) inOther)._name);
    }

    @Override
    public int hashCode() { return _name.hashCode(); }

    @Override
    public java.lang.String toString() { return _name; }

    private final java.lang.String _name;
}
