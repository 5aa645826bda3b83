// Stand-in for the host platform's com.talbero.argo.ulc.server.application.view.form.DefaultHiddenMetafieldFormViewFactory: a plain shell holding only the members the module calls.
package com.talbero.argo.ulc.server.application.view.form;

import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;

/** A form view factory whose hidden fields still get widgets (not laid out). */
public class DefaultHiddenMetafieldFormViewFactory extends com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory {

    public DefaultHiddenMetafieldFormViewFactory(Form inForm, FormAction inFormAction) {
        super(inForm, inFormAction);
    }
}
