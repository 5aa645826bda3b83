// Stand-in for the host platform's com.talbero.argo.ulc.server.application.view.component.VariformBasedFormWidget: a plain shell holding only the members the module calls.
package com.talbero.argo.ulc.server.application.view.component;

/** A form widget shown as a button that opens a variform on the widget's value; holds the value, attributes and open button. */
public class VariformBasedFormWidget implements com.talbero.framework.presentation.ui.IVariformBackedButtonWidget {

    public java.lang.Object getAttribute(java.lang.String a0) { return _attributes.get(a0); }

    public void setAttribute(java.lang.String a0, java.lang.Object a1) { _attributes.put(a0, a1); }

    public com.talbero.framework.presentation.ui.IVariformBackedButtonCallback getCallback() { return _callback; }

    public void setCallback(com.talbero.framework.presentation.ui.IVariformBackedButtonCallback inCallback) { _callback = inCallback; }

    public com.talbero.framework.presentation.ui.CarinaButton getOpenButton() { return _openButton; }

    public java.lang.Object getValue() { return _value; }

    public void setValue(java.lang.Object inValue) { _value = inValue; }

    private final java.util.Map<java.lang.String, java.lang.Object> _attributes = new java.util.HashMap<java.lang.String, java.lang.Object>();
    private final com.talbero.framework.presentation.ui.CarinaButton _openButton = new com.talbero.framework.presentation.ui.CarinaButton();
    private com.talbero.framework.presentation.ui.IVariformBackedButtonCallback _callback;
    private java.lang.Object _value;
}
