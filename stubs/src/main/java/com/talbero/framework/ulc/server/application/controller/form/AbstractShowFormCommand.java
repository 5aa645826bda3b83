// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.form.AbstractShowFormCommand: written by hand from the module's calls; plain, in memory.
package com.talbero.framework.ulc.server.application.controller.form;

import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.ulcjava.base.application.ULCDialog;
import com.ulcjava.base.application.ULCWindow;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** Opens a variform in a window: a view made by the view factory, and the buttons that act on it. */
public abstract class AbstractShowFormCommand implements com.talbero.framework.presentation.command.IEntityCommand,
        com.talbero.framework.ulc.server.application.controller.IParentWindowAware {

    private final String _formId;
    private final boolean _modal;
    private final FormAction _formAction;
    private ULCWindow _parentWindow;
    private ULCDialog _formWindow;
    private String _entityName;
    private final Map<String, Object> _attributes = new HashMap<String, Object>();

    protected AbstractShowFormCommand(String inFormId, boolean inModal, FormAction inFormAction) {
        _formId = inFormId;
        _modal = inModal;
        _formAction = inFormAction;
    }

    public String getFormId() { return _formId; }

    public boolean isModal() { return _modal; }

    public FormAction getFormAction() { return _formAction; }

    protected String getEntityName() { return _entityName; }

    public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
        _entityName = inEntityName;
        show(ViewHelper.findForm(_formId), inPrimaryKeys);
    }

    /** Shows the form for no entity; the arguments become the command's attributes. */
    public Object execute(Map<String, Object> inArguments) {
        if (inArguments != null) {
            _attributes.putAll(inArguments);
        }
        execute(null, new Serializable[0]);
        return null;
    }

    /** Makes the view and shows it in a window. */
    protected void show(Form inForm, Serializable[] inPrimaryKeys) {
        IMetafieldFormView view = createFormViewFactory(inForm, _formAction).createFormView();
        configureView(view);
        _formWindow = ViewHelper.createDialog(_parentWindow, view.getComponent(), ViewHelper.createFormViewTitle(inForm, _formAction), _modal);
        _attributes.put("parentWindow", _formWindow);
        prepare(_formWindow, view, inPrimaryKeys);
        _formWindow.setVisible(true);
    }

    /** Fills the view and hooks its buttons up before the window is shown. */
    protected abstract void prepare(ULCDialog inFormWindow, IMetafieldFormView inView, Serializable[] inPrimaryKeys);

    protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
        return new DefaultMetafieldFormViewFactory(inForm, inFormAction);
    }

    protected void configureView(IMetafieldFormView inView) {}

    /** The window the form is shown in, once shown. */
    public ULCDialog getComponent() { return _formWindow; }

    public ULCWindow getParentWindow() { return _parentWindow; }

    public void setParentWindow(ULCWindow inParentWindow) { _parentWindow = inParentWindow; }

    public Object getAttribute(String inName) { return _attributes.get(inName); }

    public void setAttribute(String inName, Object inValue) { _attributes.put(inName, inValue); }

    public UlcRequestContext getUlcRequestContext() { return UlcRequestContextFactory.currentUlcRequestContext(); }
}
