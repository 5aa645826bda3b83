// Stand-in for the host platform's role decision manager (bean "roleDecisionManager"): the launcher's one user holds every privilege.
package com.talbero.security.authorization;

/**
 * Decides whether the user may reach a navigation node or a securable object. The launcher has no roles: its one
 * user is the administrator, so whatever a user asks is allowed.
 */
public class RoleDecisionManager implements IDecisionManager {

    @Override
    public boolean isAllowed(com.talbero.framework.portal.UserContext inUserContext, com.talbero.framework.ulc.server.application.navigation.NavigationId inId, Object inOther) {
        return inUserContext != null;
    }

    @Override
    public boolean isAllowed(com.talbero.framework.portal.UserContext inUserContext, com.talbero.security.authorization.securable.ISecurableObject inObject) {
        return inUserContext != null;
    }

    @Override
    public boolean isAllowed(com.talbero.framework.portal.UserContext inUserContext, com.talbero.security.authorization.securable.ISecurableObject inObject, Object inOther) {
        return inUserContext != null;
    }
}
