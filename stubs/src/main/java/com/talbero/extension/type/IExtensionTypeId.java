// Stand-in for the host platform's com.talbero.extension.type.IExtensionTypeId: a plain shell holding only the members the module calls.
package com.talbero.extension.type;

public interface IExtensionTypeId {

    default java.lang.String getTypeId() { return null; }
}
