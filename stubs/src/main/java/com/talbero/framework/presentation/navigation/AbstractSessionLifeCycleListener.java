// Stand-in for the host platform's com.talbero.framework.presentation.navigation.AbstractSessionLifeCycleListener: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.navigation;

public class AbstractSessionLifeCycleListener {

    public com.talbero.framework.presentation.context.RequestContext getRequestContext() {
        return com.talbero.framework.presentation.context.PresentationContextUtils.getRequestContext();
    }

    /** Told when the session's navigation tree has been read: a listener may add nodes to it. */
    public void navigationTreeParsed() {}
}
