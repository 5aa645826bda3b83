// Stand-in for the host platform's com.talbero.framework.presentation.lovs.LovUtils: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.lovs;

public class LovUtils {

    public static java.util.Collection convertValueObjectsToLovValues(com.talbero.framework.presentation.context.RequestContext a0, java.util.List a1, java.lang.Object a2) { return null; }
}
