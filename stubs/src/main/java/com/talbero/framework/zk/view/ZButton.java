// Stand-in for the host platform's com.talbero.framework.zk.view.ZButton: a plain shell holding only the members the module calls.
package com.talbero.framework.zk.view;

/** The ZK button of a toolkit-neutral button (its adapter button). */
public class ZButton extends org.zkoss.zul.Button {

    public ZButton() {}

    public ZButton(String inLabel) { super(inLabel); }

    public boolean isEnabled() { return !isDisabled(); }

    public void setEnabled(boolean a0) { setDisabled(!a0); }
}
