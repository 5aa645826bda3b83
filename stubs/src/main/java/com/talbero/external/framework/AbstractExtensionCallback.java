// Stand-in for the host platform's com.talbero.external.framework.AbstractExtensionCallback: a plain shell holding only the members the module calls.
package com.talbero.external.framework;

public class AbstractExtensionCallback {

    public com.talbero.framework.portal.UserContext getUserContext() { return null; }
}
