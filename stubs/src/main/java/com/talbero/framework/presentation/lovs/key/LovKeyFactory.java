// Stand-in for the host platform's com.talbero.framework.presentation.lovs.key.LovKeyFactory: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.lovs.key;

public class LovKeyFactory {

    public static com.talbero.framework.presentation.lovs.key.IDomainQueryLovKey valueOf(com.talbero.framework.portal.query.DomainQuery a0) { return null; }

    public static com.talbero.framework.presentation.lovs.key.LovKey valueOf(java.lang.String a0) { return null; }
}
