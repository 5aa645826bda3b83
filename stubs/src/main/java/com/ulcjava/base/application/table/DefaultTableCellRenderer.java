// Stand-in for the host platform's com.ulcjava.base.application.table.DefaultTableCellRenderer: a plain shell holding only the members the module calls.
package com.ulcjava.base.application.table;

public class DefaultTableCellRenderer {

    public com.ulcjava.base.application.IRendererComponent getTableCellRendererComponent(com.ulcjava.base.application.ULCTable a0, java.lang.Object a1, boolean a2, boolean a3, int a4) { return null; }

    public void setBackground(java.lang.Object a0) {}

    public void setForeground(java.lang.Object a0) {}
}
