// Stand-in for the host platform's com.talbero.extension.handler.business.AbstractExtensionHandler: a plain shell holding only the members the module calls.
package com.talbero.extension.handler.business;

public class AbstractExtensionHandler<T0> {

    protected java.lang.Object createExtensionResponse() { return null; }

    public com.talbero.extension.invocation.dynamiccode.IExtension findExtensionByName(java.lang.Object a0, java.lang.String a1, java.lang.Object a2) { return null; }

    protected com.talbero.extension.invocation.dynamiccode.IExtension getCodeExtension(java.lang.Object a0, java.lang.Object a1) { return null; }

    protected void safeInvoke(java.lang.Object a0, java.lang.Object a1, java.lang.Object a2) {}
}
