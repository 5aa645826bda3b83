// Stand-in for the host platform's com.talbero.framework.zk.view.AbstractZkFormPanel: a plain shell holding only the members the module calls.
package com.talbero.framework.zk.view;

public class AbstractZkFormPanel {

    public void addButton(com.talbero.framework.presentation.util.UserAction a0, java.lang.Object a1, java.lang.Object a2) {}

    public void initComponents() {}

    public void layoutComponents() {}

    public void setClass(java.lang.String a0) {}

    public void setVflex(java.lang.String a0) {}
}
