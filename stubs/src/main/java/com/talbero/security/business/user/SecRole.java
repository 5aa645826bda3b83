// Stand-in for the host platform's com.talbero.security.business.user.SecRole: a plain shell holding only the members the module calls.
package com.talbero.security.business.user;

public class SecRole {

    public java.io.Serializable getRoleGkey() { return null; }
}
