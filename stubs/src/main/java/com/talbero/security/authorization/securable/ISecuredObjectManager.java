// Stand-in for the host platform's com.talbero.security.authorization.securable.ISecuredObjectManager: a plain shell holding only the members the module calls.
package com.talbero.security.authorization.securable;

public interface ISecuredObjectManager {

    default void secureObject(com.talbero.security.authorization.securable.loader.SecuredActionElement a0) {}
}
