// Stand-in for the ULC toolkit's com.ulcjava.testframework.operator.ULCDialogOperator: a plain shell holding only the members the module calls.
package com.ulcjava.testframework.operator;

/**
 * getContentPane always gives null here; the real operator returns the dialog's content pane.
 */
public class ULCDialogOperator {

    public java.lang.Object getContentPane() { return null; }
}
