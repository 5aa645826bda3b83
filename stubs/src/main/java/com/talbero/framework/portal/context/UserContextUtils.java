// Stand-in for the host platform's user context utilities: makes user contexts, among them the system user's.
package com.talbero.framework.portal.context;

import com.talbero.argo.portal.context.ArgoUserContext;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.scope.ScopeCoordinates;

import java.io.Serializable;

public final class UserContextUtils {

    /** The id of the system user, who works at the global scope. */
    private static final String SYSTEM_USER_ID = "-system-";

    private UserContextUtils() {
    }

    public static UserContext createUserContext(Serializable inUserKey, String inUserId, ScopeCoordinates inScopeCoordinates) {
        return new ArgoUserContext(inUserKey, inUserId, inScopeCoordinates);
    }

    /**
     * @return a context of the system user at the global scope
     */
    public static UserContext getSystemUserContext() {
        return createUserContext(null, SYSTEM_USER_ID, new ScopeCoordinates(new Serializable[0]));
    }
}
