// Stand-in for the host platform's com.talbero.framework.zk.view.ZTable: a plain shell holding only the members the module calls.
package com.talbero.framework.zk.view;

public class ZTable {

    public static com.talbero.framework.zk.factory.ZTableModelFactory ZTableModelFactory;

    public void focus() {}

    public java.lang.Object getInitialArgumentMap() { return null; }

    public com.talbero.framework.zk.model.ZTableModel getModel() { return null; }

    public java.lang.Object getSharedUiManager() { return null; }

    public com.talbero.framework.presentation.variforms.api.TableVariform getTableVariform() { return null; }

    public boolean isInvalidated() { return false; }

    public void refresh() {}
}
