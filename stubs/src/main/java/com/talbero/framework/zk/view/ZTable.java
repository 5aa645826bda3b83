// Stand-in for the host platform's com.talbero.framework.zk.view.ZTable: a plain shell holding only the members the module calls.
package com.talbero.framework.zk.view;

public class ZTable {

    public static com.talbero.framework.zk.factory.ZTableModelFactory ZTableModelFactory;

    public java.lang.Object getInitialArgumentMap() { return null; }

    public java.lang.Object getSharedUiManager() { return null; }

    public java.lang.Object getTableVariform() { return null; }
}
