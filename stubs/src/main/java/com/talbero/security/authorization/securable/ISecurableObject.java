// Stand-in for the host platform's com.talbero.security.authorization.securable.ISecurableObject: a plain shell holding only the members the module calls.
package com.talbero.security.authorization.securable;

public interface ISecurableObject {

    default java.lang.String getName() { return null; }
}
