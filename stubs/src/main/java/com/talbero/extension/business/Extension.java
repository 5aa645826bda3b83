// Stand-in for the host platform's com.talbero.extension.business.Extension: a plain shell holding only the members the module calls.
package com.talbero.extension.business;

public class Extension implements com.talbero.extension.invocation.dynamiccode.IExtension {

    public static com.talbero.extension.business.Extension createOrUpdateAtGivenScope(java.lang.String a0, com.talbero.framework.business.atoms.ExtensionLanguageEnum a1, java.lang.Object a2, byte[] a3, com.talbero.framework.util.scope.ScopeCoordinates a4) { return null; }

    public java.lang.Long getExtGkey() { return null; }

    public static com.talbero.extension.business.Extension findExtension(java.lang.String a0, com.talbero.framework.util.scope.ScopeCoordinates a1) { return null; }
}
