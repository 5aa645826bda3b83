// Stand-in for the host platform's com.talbero.security.authorization.PrivilegeFactory: a plain shell holding only the members the module calls.
package com.talbero.security.authorization;

public class PrivilegeFactory {

    /** @return a new privilege of that name (its attribute and its id's key), held like every named privilege ({@link #valueOf}) */
    public static com.talbero.security.authorization.IMutablePrivilege createPrivilege(java.lang.String a0, java.lang.String a1, java.lang.String a2, java.util.List<com.talbero.security.license.feature.IFeatureId> a3) {
        IPrivilege named = valueOf(a0);
        return new IMutablePrivilege() {
            @Override
            public String getAttribute() { return a0; }

            @Override
            public boolean isAllowed(com.talbero.framework.portal.UserContext inUserContext) { return named.isAllowed(inUserContext); }

            @Override
            public com.talbero.security.authorization.privilege.IPrivilegeId getPrivilegeId() { return named.getPrivilegeId(); }
        };
    }

    /** @return the privilege of that name (its id's key is the name): the launcher's one user (the administrator) holds every privilege */
    public static com.talbero.security.authorization.IPrivilege valueOf(java.lang.String a0) {
        return new IPrivilege() {
            @Override
            public boolean isAllowed(com.talbero.framework.portal.UserContext inUserContext) { return inUserContext != null; }

            @Override
            public com.talbero.security.authorization.privilege.IPrivilegeId getPrivilegeId() {
                return new com.talbero.security.authorization.privilege.IPrivilegeId() {
                    @Override
                    public String getKey() { return a0; }
                };
            }
        };
    }
}
