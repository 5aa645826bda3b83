// Stand-in for the host platform's com.talbero.framework.presentation.context.RequestContext: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.context;

public class RequestContext {

    public com.talbero.framework.presentation.lovs.LovFactory getLovFactory() { return null; }

    public com.talbero.framework.presentation.internationalization.MessageTranslator getMessageTranslator() { return null; }

    public com.talbero.framework.portal.UserContext getUserContext() { return null; }
}
