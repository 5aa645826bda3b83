// Stand-in for the host platform's com.talbero.framework.ulc.server.application.model.list.LovListModel: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.model.list;

public class LovListModel {

    public java.lang.Object getElementAt(boolean a0) { return null; }

    public java.lang.Object getElementAt(int a0) { return null; }
}
