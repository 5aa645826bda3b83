// Stand-in for the host platform's com.ulcjava.base.application.table.ITableModel: a plain shell holding only the members the module calls.
package com.ulcjava.base.application.table;

public interface ITableModel {

    default java.lang.Object addTableModelListener(com.ulcjava.base.application.event.ITableModelListener a0) { return null; }
}
