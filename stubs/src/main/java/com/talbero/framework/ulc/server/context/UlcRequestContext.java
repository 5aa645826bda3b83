// Stand-in for the host platform's com.talbero.framework.ulc.server.context.UlcRequestContext: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.context;

public class UlcRequestContext extends com.talbero.framework.presentation.context.RequestContext {

    private final com.talbero.services.business.api.EventManager _uiEventManager = new com.talbero.services.business.api.EventManager();

    /** The manager of the session's screen events: views publish their entity changes to it. */
    public com.talbero.services.business.api.EventManager getUiEventManager() { return _uiEventManager; }

    public UlcRequestContext() {
    }

    public UlcRequestContext(com.talbero.framework.portal.UserContext inUserContext) {
        super(inUserContext);
    }
}
