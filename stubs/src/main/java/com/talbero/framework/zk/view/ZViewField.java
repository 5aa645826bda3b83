// Stand-in for the host platform's com.talbero.framework.zk.view.ZViewField: a plain shell holding only the members the module calls.
package com.talbero.framework.zk.view;

public class ZViewField {

    public void setStyle(java.lang.String a0) {}
}
