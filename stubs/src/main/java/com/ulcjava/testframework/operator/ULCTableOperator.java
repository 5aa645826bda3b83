// Stand-in for the ULC toolkit's com.ulcjava.testframework.operator.ULCTableOperator: a plain shell holding only the members the module calls.
package com.ulcjava.testframework.operator;

/**
 * Fixed 0 and null here; the real operator reports the table's actual selection.
 */
public class ULCTableOperator {

    public int getSelectedRow() { return 0; }

    public int[] getSelectedRows() { return null; }
}
