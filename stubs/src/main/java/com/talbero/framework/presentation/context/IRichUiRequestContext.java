// Stand-in for the host platform's com.talbero.framework.presentation.context.IRichUiRequestContext: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.context;

/** The request context of a rich client session: also knows the session's navigation tree. */
public interface IRichUiRequestContext {

    com.talbero.framework.ulc.server.application.navigation.INavigationTreeProvider getNavigationTreeProvider();

    com.talbero.framework.portal.UserContext getUserContext();
}
