// Stand-in for the host platform's com.talbero.framework.zk.view.ZComponentLabel: a plain shell holding only the members the module calls.
package com.talbero.framework.zk.view;

/** A widget's label in ZK: a div holding the label text (a ZK label). */
public class ZComponentLabel extends org.zkoss.zul.Div implements com.talbero.framework.presentation.ui.IAdapterWidgetLabel {

    public ZComponentLabel() {
        appendChild(_label);
    }

    public ZComponentLabel(String inText) {
        this();
        _label.setValue(inText);
    }

    public org.zkoss.zul.Label getLabel() { return _label; }

    private final org.zkoss.zul.Label _label = new org.zkoss.zul.Label();
}
