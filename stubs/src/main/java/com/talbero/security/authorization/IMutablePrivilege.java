// Stand-in for the host platform's com.talbero.security.authorization.IMutablePrivilege: a plain shell holding only the members the module calls.
package com.talbero.security.authorization;

public interface IMutablePrivilege extends com.talbero.security.authorization.IPrivilege {

    default java.lang.String getAttribute() { return null; }

    default void setDebugHistory(java.lang.String a0) {}

    default void setDescriptionKey(com.talbero.framework.util.internationalization.PropertyKey a0) {}

    default void setNameKey(com.talbero.framework.util.internationalization.PropertyKey a0) {}

    default void setScopeCoordinates(com.talbero.framework.util.scope.ScopeCoordinates a0) {}
}
