// Stand-in for the host platform's com.talbero.framework.presentation.context.PresentationContextUtils: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.context;

public class PresentationContextUtils {

    public static com.talbero.framework.presentation.context.RequestContext getRequestContext() { return null; }

    public static void resetToOriginalContext() {}

    public static void switchToChildContext(com.talbero.framework.portal.UserContext a0) {}
}
