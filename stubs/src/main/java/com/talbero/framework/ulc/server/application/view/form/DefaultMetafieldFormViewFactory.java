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
 * Makes a form view with a widget per field of the variform for the action (a list of values for a field holding
 * another entity, else a text field), laid out by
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
                if (widget != null && marked(field, com.talbero.framework.presentation.variforms.HostVariforms.REQUIRED)) {
                    widget.setRequired(true);
                }
                if (widget != null && marked(field, com.talbero.framework.presentation.variforms.HostVariforms.MULTIPLE)) {
                    widget.setAttribute(com.talbero.framework.presentation.variforms.HostVariforms.MULTIPLE, Boolean.TRUE);
                }
                if (widget != null) {
                    form.addFormWidget(widget);
                }
            }
        }
        form.setLayout(createLayout());
        MetafieldFormView view = new MetafieldFormView(form);
        view.setMessagePane(createMessagePane());
        // the view's own button: cancel (the module's views put theirs before it)
        view.addButton(com.talbero.framework.presentation.util.FrameworkUserActions.CANCEL, com.talbero.framework.ulc.server.application.view.ViewHelper
                .createButton(com.talbero.framework.FrameworkPropertyKeys.LABEL_ACTION_CANCEL, null));
        return view;
    }

    /**
     * The widget of a field; null leaves the field out. A field holding another stored entity, or one the variform
     * shows as a list of values, gets a list of values.
     */
    protected IFormWidget createFormWidget(MetafieldId inFieldId) {
        boolean lov = false;
        if (_form != null) {
            for (com.talbero.framework.presentation.variforms.api.FormFieldItem item : _form.getFormContent(_formAction).getItems()) {
                lov |= inFieldId != null && inFieldId.equals(item.getMetafieldId())
                        && com.talbero.framework.metafields.GuiWidgetType.LOV.equals(item.getWidgetType());
            }
        }
        if (lov || inFieldId != null && getEntityReferenceFieldIds().contains(inFieldId.getFieldId())) {
            return new com.talbero.framework.ulc.server.application.view.form.widget.LookupFormWidget(inFieldId);
        }
        return new com.talbero.framework.ulc.server.application.view.form.widget.TextFormWidget(inFieldId);
    }

    /** @return whether the variform marks the field of the action so (required, multiple) */
    private boolean marked(MetafieldId inFieldId, String inMark) {
        for (com.talbero.framework.presentation.variforms.api.FormFieldItem item : _form.getFormContent(_formAction).getItems()) {
            if (inFieldId.equals(item.getMetafieldId()) && Boolean.TRUE.equals(item.getAttribute(inMark))) {
                return true;
            }
        }
        return false;
    }

    private static java.util.Set<String> _entityReferenceFieldIds;

    /** @return the ids of the fields whose getter, on an entity class of the loaded modules, returns an entity */
    private static synchronized java.util.Set<String> getEntityReferenceFieldIds() {
        if (_entityReferenceFieldIds == null) {
            java.util.Set<String> ids = new java.util.HashSet<String>();
            ClassLoader loader = DefaultMetafieldFormViewFactory.class.getClassLoader();
            for (String name : com.talbero.framework.launch.HostClassPathScanner.findClassNames("com.talbero",
                    com.talbero.framework.persistence.HibernatingEntity.class)) {
                try {
                    for (java.lang.reflect.Method method : Class.forName(name, false, loader).getMethods()) {
                        if (method.getName().startsWith("get") && method.getName().length() > 3 && method.getParameterTypes().length == 0
                                && com.talbero.framework.persistence.Entity.class.isAssignableFrom(method.getReturnType())) {
                            ids.add(Character.toLowerCase(method.getName().charAt(3)) + method.getName().substring(4));
                        }
                    }
                } catch (Throwable e) {
                    // a class the modules cannot load declares no field of theirs
                }
            }
            _entityReferenceFieldIds = ids;
        }
        return _entityReferenceFieldIds;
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
