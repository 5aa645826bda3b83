// Stand-in for the host platform's com.talbero.extension.invocation.dynamiccode.IExtensionClassProvider: a plain shell holding only the members the module calls.
package com.talbero.extension.invocation.dynamiccode;

public interface IExtensionClassProvider {

    default java.lang.Object getExtensionClassInstance(com.talbero.extension.business.Extension a0) throws com.talbero.framework.util.BizViolation { return null; }
}
