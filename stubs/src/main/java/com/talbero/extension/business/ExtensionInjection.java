// Stand-in for the host platform's com.talbero.extension.business.ExtensionInjection: a plain shell holding only the members the module calls.
package com.talbero.extension.business;

public class ExtensionInjection {

    public static com.talbero.extension.business.ExtensionInjection findExtensionTrigger(com.talbero.framework.util.scope.ScopeCoordinates a0, java.lang.String a1, java.lang.String a2) { return null; }
}
