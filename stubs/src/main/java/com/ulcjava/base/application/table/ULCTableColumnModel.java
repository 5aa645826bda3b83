// Stand-in for the host platform's com.ulcjava.base.application.table.ULCTableColumnModel: a plain shell holding only the members the module calls.
package com.ulcjava.base.application.table;

public class ULCTableColumnModel {

    public com.ulcjava.base.application.table.ULCTableColumn getColumn(int a0) { return null; }
}
