// Stand-in for the host platform's com.talbero.extension.invocation.dynamiccode.IExtension: a plain shell holding only the members the module calls.
package com.talbero.extension.invocation.dynamiccode;

public interface IExtension {

    default java.lang.String getExtensionName() { return null; }

    default java.io.Serializable getUniqueKey() { return null; }
}
