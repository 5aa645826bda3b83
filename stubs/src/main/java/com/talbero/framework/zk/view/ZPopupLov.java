// Stand-in for the host platform's com.talbero.framework.zk.view.ZPopupLov: a plain shell holding only the members the module calls.
package com.talbero.framework.zk.view;

public class ZPopupLov {

    public void setId(java.lang.String a0) {}
}
