// Stand-in for the host platform's com.talbero.framework.ulc.server.context.UlcRequestContext: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.context;

public class UlcRequestContext extends com.talbero.framework.presentation.context.RequestContext {

    public com.talbero.services.business.api.EventManager getUiEventManager() { return null; }

    public UlcRequestContext() {
    }

    public UlcRequestContext(com.talbero.framework.portal.UserContext inUserContext) {
        super(inUserContext);
    }
}
