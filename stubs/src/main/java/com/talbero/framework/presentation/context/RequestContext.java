// Stand-in for the host platform's com.talbero.framework.presentation.context.RequestContext: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.context;

/**
 * The context of a screen request: the user context (the thread's when none was set), named attributes, and the
 * beans of the one application context.
 */
public class RequestContext implements com.talbero.framework.presentation.context.IRichUiRequestContext {

    public RequestContext() {
    }

    public RequestContext(com.talbero.framework.portal.UserContext inUserContext) {
        _userContext = inUserContext;
    }

    public java.lang.Object getAttribute(java.lang.String a0) { return _attributes.get(a0); }

    @SuppressWarnings("unchecked")
    public <T> T getBean(java.lang.String a0) { return (T) com.talbero.framework.portal.context.PortalApplicationContext.getBean(a0); }

    public com.talbero.framework.metafields.IMetafieldDictionary getIMetafieldDictionary() { return com.talbero.framework.business.Roastery.getMetafieldDictionary(); }

    public org.springframework.beans.factory.ListableBeanFactory getListableBeanFactory() { return com.talbero.framework.business.Roastery.getBeanFactory(); }

    public com.talbero.framework.presentation.lovs.LovFactory getLovFactory() { return _lovFactory; }

    public com.talbero.framework.presentation.internationalization.MessageTranslator getMessageTranslator() { return _messageTranslator; }

    public com.talbero.framework.portal.UserContext getUserContext() {
        return _userContext != null ? _userContext : com.talbero.framework.portal.UserContext.getThreadUserContext();
    }

    public void setAttribute(java.lang.String a0, java.lang.Object a1) { _attributes.put(a0, a1); }

    public com.talbero.framework.ulc.server.application.navigation.INavigationTreeProvider getNavigationTreeProvider() { return _navigationTreeProvider; }

    public void setNavigationTreeProvider(com.talbero.framework.ulc.server.application.navigation.INavigationTreeProvider inProvider) {
        _navigationTreeProvider = inProvider;
    }

    public void setLovFactory(com.talbero.framework.presentation.lovs.LovFactory inLovFactory) { _lovFactory = inLovFactory; }

    public void setUserContext(com.talbero.framework.portal.UserContext inUserContext) { _userContext = inUserContext; }

    private final java.util.Map<java.lang.String, java.lang.Object> _attributes = new java.util.HashMap<java.lang.String, java.lang.Object>();
    private final com.talbero.framework.presentation.internationalization.MessageTranslator _messageTranslator =
            new com.talbero.framework.presentation.internationalization.MessageTranslator();
    private com.talbero.framework.presentation.lovs.LovFactory _lovFactory;
    private com.talbero.framework.portal.UserContext _userContext;
    private com.talbero.framework.ulc.server.application.navigation.INavigationTreeProvider _navigationTreeProvider;
}
