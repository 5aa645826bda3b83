// Stand-in for the host platform's com.talbero.security.authorization.securable.AbstractSecuredObjectManager: a plain shell holding only the members the module calls.
package com.talbero.security.authorization.securable;

public class AbstractSecuredObjectManager {

    public com.talbero.security.business.privilege.IPrivilegeManagerMutator getPrivilegeManager() { return null; }

    public org.springframework.security.ConfigAttributeDefinition getPrivileges(com.talbero.security.authorization.securable.ISecurableObject a0) { return null; }

    public boolean secureObject(com.talbero.security.authorization.securable.loader.ISecuredObjectDef a0) { return false; }
}
