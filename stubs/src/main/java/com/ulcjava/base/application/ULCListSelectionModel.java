// Stand-in for the host platform's com.ulcjava.base.application.ULCListSelectionModel: a plain shell holding only the members the module calls.
package com.ulcjava.base.application;

public class ULCListSelectionModel {

    public java.lang.Object addListSelectionListener(com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaListSelectionListener a0) { return null; }

    public void addSelectionInterval(int a0, int a1) {}

    public void clearSelection() {}

    public int getMinSelectionIndex() { return 0; }

    public int[] getSelectedIndices() { return null; }

    public int getSelectedIndicesCount() { return 0; }
}
