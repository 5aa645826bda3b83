// Stand-in for the host platform's com.talbero.extension.handler.AbstractExtensionContext: a plain shell holding only the members the module calls.
package com.talbero.extension.handler;

public class AbstractExtensionContext {

    public AbstractExtensionContext(com.talbero.framework.portal.UserContext a0) {
        }
}
