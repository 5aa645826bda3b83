// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.form;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;

/**
 * Makes a form view with a text widget per field of the variform for the action, laid out by
 * {@link #createLayout()}, then lets {@link #configureView} adjust it.
 */
public class DefaultMetafieldFormViewFactory implements IMetafieldFormViewFactory {

    private final Form _form;
    private final FormAction _formAction;

    public DefaultMetafieldFormViewFactory(Form inForm, FormAction inFormAction) {
        _form = inForm;
        _formAction = inFormAction;
    }

    public Form getForm() { return _form; }

    public FormAction getFormAction() { return _formAction; }

    public IMetafieldFormView createFormView() {
        IMetafieldFormView view = createView();
        configureView(view);
        return view;
    }

    protected IMetafieldFormView createView() {
        MetafieldForm form = new MetafieldForm();
        if (_form != null) {
            for (MetafieldId field : _form.getMetafieldIdList(_formAction)) {
                IFormWidget widget = createFormWidget(field);
                if (widget != null) {
                    form.addFormWidget(widget);
                }
            }
        }
        form.setLayout(createLayout());
        MetafieldFormView view = new MetafieldFormView(form);
        view.setMessagePane(createMessagePane());
        return view;
    }

    /** The widget of a field; null leaves the field out. */
    protected IFormWidget createFormWidget(MetafieldId inFieldId) {
        return new com.talbero.framework.ulc.server.application.view.form.widget.TextFormWidget(inFieldId);
    }

    /** Whether a field of the variform is shown. */
    protected boolean includeField(FieldUsage inFieldUsage) { return true; }

    protected ILayoutStrategy createLayout() { return new GenericLayoutStrategy(); }

    /** A pane shown above the form, or null. */
    protected com.ulcjava.base.application.ULCContainer createMessagePane() { return null; }

    protected void configureView(IMetafieldFormView inView) {}

    protected UlcRequestContext getUlcRequestContext() { return UlcRequestContextFactory.currentUlcRequestContext(); }

    protected RequestContext getRequestContext() { return getUlcRequestContext(); }

    protected com.talbero.framework.portal.UserContext getUserContext() { return getUlcRequestContext().getUserContext(); }
}
