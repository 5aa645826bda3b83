// Stand-in for the host platform's com.ulcjava.base.application.table.ULCTableColumn: a plain shell holding only the members the module calls.
package com.ulcjava.base.application.table;

public class ULCTableColumn {

    public java.lang.Object getIdentifier() { return null; }
}
