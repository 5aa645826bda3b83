// Stand-in for the host platform's com.talbero.external.framework.EExtensionCallback: a plain shell holding only the members the module calls.
package com.talbero.external.framework;

public interface EExtensionCallback {
}
