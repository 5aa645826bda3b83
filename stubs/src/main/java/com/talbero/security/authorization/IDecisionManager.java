// Stand-in for the host platform's com.talbero.security.authorization.IDecisionManager: a plain shell holding only the members the module calls.
package com.talbero.security.authorization;

public interface IDecisionManager {

    default boolean isAllowed(com.talbero.framework.portal.UserContext a0, com.talbero.framework.ulc.server.application.navigation.NavigationId a1, java.lang.Object a2) { return false; }

    default boolean isAllowed(com.talbero.framework.portal.UserContext a0, com.talbero.security.authorization.securable.ISecurableObject a1) { return false; }

    default boolean isAllowed(com.talbero.framework.portal.UserContext a0, com.talbero.security.authorization.securable.ISecurableObject a1, java.lang.Object a2) { return false; }
}
