// Stand-in for the host platform's com.talbero.framework.ulc.server.application.model.table.ValueHolderTableModel: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.model.table;

public class ValueHolderTableModel {

    public void replaceValues(java.util.List<com.talbero.framework.util.ValueHolder> a0) {}
}
