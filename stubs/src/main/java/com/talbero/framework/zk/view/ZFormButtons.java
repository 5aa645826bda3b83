// Stand-in for the host platform's com.talbero.framework.zk.view.ZFormButtons: a plain shell holding only the members the module calls.
package com.talbero.framework.zk.view;

public class ZFormButtons {

    public org.zkoss.zul.Div getLeftCellDiv() { return null; }

    public org.zkoss.zul.Div getRightCellDiv() { return null; }

    public void setHflex(java.lang.String a0) {}
}
