// Stand-in for the host platform's com.talbero.extension.type.ExtensionTypeIdFactory: a plain shell holding only the members the module calls.
package com.talbero.extension.type;

public class ExtensionTypeIdFactory {

    public static com.talbero.extension.type.IExtensionTypeId valueOf(java.lang.String a0) { return null; }
}
