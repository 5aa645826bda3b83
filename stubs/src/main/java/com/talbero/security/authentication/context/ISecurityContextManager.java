// Stand-in for the host platform's com.talbero.security.authentication.context.ISecurityContextManager: a plain shell holding only the members the module calls.
package com.talbero.security.authentication.context;

public interface ISecurityContextManager {

    default void setSecureContext(com.talbero.security.authentication.context.DefaultSecureContext a0) {}
}
