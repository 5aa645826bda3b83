// Stand-in for the host platform's com.talbero.framework.presentation.variforms.providers.FormProvider: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.variforms.providers;

/** Provides variforms by id: those registered here, else the framework's. */
public class FormProvider {

    public com.talbero.framework.presentation.variforms.Form findForm(com.talbero.framework.presentation.context.RequestContext a0, java.lang.String a1, FormProvider a2) {
        com.talbero.framework.presentation.variforms.Form form = _forms.get(a1);
        return form != null ? form : com.talbero.framework.presentation.FrameworkPresentationUtils.findForm(a1);
    }

    public void putForm(com.talbero.framework.presentation.variforms.Form inForm) { _forms.put(inForm.getId(), inForm); }

    private final java.util.Map<java.lang.String, com.talbero.framework.presentation.variforms.Form> _forms =
            new java.util.HashMap<java.lang.String, com.talbero.framework.presentation.variforms.Form>();
}
