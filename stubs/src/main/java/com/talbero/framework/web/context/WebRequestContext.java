// Stand-in for the host platform's com.talbero.framework.web.context.WebRequestContext: a plain shell holding only the members the module calls.
package com.talbero.framework.web.context;

/** The request context of a mobile (web) session: also provides the session's variforms. */
public class WebRequestContext extends com.talbero.framework.presentation.context.RequestContext {

    public WebRequestContext() {
    }

    public WebRequestContext(com.talbero.framework.portal.UserContext inUserContext) {
        super(inUserContext);
    }

    public com.talbero.framework.presentation.variforms.providers.FormProvider getFormProvider() { return _formProvider; }

    public void setFormProvider(com.talbero.framework.presentation.variforms.providers.FormProvider inFormProvider) { _formProvider = inFormProvider; }

    private com.talbero.framework.presentation.variforms.providers.FormProvider _formProvider =
            new com.talbero.framework.presentation.variforms.providers.FormProvider();
}
