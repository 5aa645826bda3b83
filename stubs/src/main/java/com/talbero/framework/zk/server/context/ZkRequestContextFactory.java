// Stand-in for the host platform's com.talbero.framework.zk.server.context.ZkRequestContextFactory: a plain shell holding only the members the module calls.
package com.talbero.framework.zk.server.context;

public class ZkRequestContextFactory {

    /** @return the request context of the current request */
    public static com.talbero.framework.presentation.context.RequestContext currentZkRequestContext() {
        return com.talbero.framework.presentation.context.PresentationContextUtils.getRequestContext();
    }
}
