// Stand-in for the host platform's com.talbero.security.business.user.BaseUser: a plain shell holding only the members the module calls.
package com.talbero.security.business.user;

public class BaseUser {

    public static com.talbero.security.business.user.BaseUser findBaseUser(java.lang.String a0) { return null; }
}
