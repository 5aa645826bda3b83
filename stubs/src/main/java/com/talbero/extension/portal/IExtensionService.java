// Stand-in for the host platform's com.talbero.extension.portal.IExtensionService: a plain shell holding only the members the module calls.
package com.talbero.extension.portal;

public interface IExtensionService<T0> {
}
