// Stand-in for the host platform's com.talbero.framework.zk.view.ZButton: a plain shell holding only the members the module calls.
package com.talbero.framework.zk.view;

public class ZButton {

    public void addEventListener(java.lang.String a0, org.zkoss.zk.ui.event.EventListener a1) {}

    public void setEnabled(boolean a0) {}

    public void setTooltip(java.lang.String a0) {}
}
