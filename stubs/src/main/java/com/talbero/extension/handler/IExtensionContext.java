// Stand-in for the host platform's com.talbero.extension.handler.IExtensionContext: a plain shell holding only the members the module calls.
package com.talbero.extension.handler;

public interface IExtensionContext {
}
