// Stand-in for the host platform's com.talbero.framework.ulc.server.application.ui.UlcForm: written by hand from the module's calls; plain, in memory.
package com.talbero.framework.ulc.server.application.ui;

import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.variforms.Form;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCWindow;

import java.util.HashMap;
import java.util.Map;

/**
 * The ULC form of a variform UI command: its form controller, its attributes (set by the command) and its
 * component. Composing runs {@link #doPreCompose()}, lays the component out, then runs {@link #doPostCompose()}.
 */
public class UlcForm {

    protected final Map<String, Object> _attributes = new HashMap<String, Object>();
    protected ULCComponent _component;
    private FormController _formController;
    private ULCWindow _parentWindow;

    public void doPreCompose() {}

    public void doPostCompose() {}

    public ULCComponent getComponent() { return _component; }

    public void setComponent(ULCComponent inComponent) { _component = inComponent; }

    public FormController getFormController() { return _formController; }

    public void setFormController(FormController inFormController) { _formController = inFormController; }

    public Form getVariform() { return _formController == null ? null : _formController.getVariform(); }

    public Object getAttribute(String inName) { return _attributes.get(inName); }

    public void setAttribute(String inName, Object inValue) { _attributes.put(inName, inValue); }

    public Map<String, Object> getAttributes() { return _attributes; }

    public ULCWindow getParentWindow() { return _parentWindow; }

    public void setParentWindow(ULCWindow inParentWindow) { _parentWindow = inParentWindow; }

    public void dispose() {
        _component = null;
    }
}
