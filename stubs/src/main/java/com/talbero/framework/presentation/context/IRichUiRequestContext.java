// Stand-in for the host platform's com.talbero.framework.presentation.context.IRichUiRequestContext: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.context;

public interface IRichUiRequestContext {

    default com.talbero.framework.ulc.server.application.navigation.INavigationTreeProvider getNavigationTreeProvider() { return null; }

    default com.talbero.framework.portal.UserContext getUserContext() { return null; }
}
