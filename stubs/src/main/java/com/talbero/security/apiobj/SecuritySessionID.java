// Stand-in for the host platform's com.talbero.security.apiobj.SecuritySessionID: a plain shell holding only the members the module calls.
package com.talbero.security.apiobj;

public class SecuritySessionID {
}
