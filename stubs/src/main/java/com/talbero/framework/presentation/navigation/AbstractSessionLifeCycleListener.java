// Stand-in for the host platform's com.talbero.framework.presentation.navigation.AbstractSessionLifeCycleListener: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.navigation;

public class AbstractSessionLifeCycleListener {

    public com.talbero.framework.presentation.context.RequestContext getRequestContext() { return null; }
}
