// Stand-in for the host platform's com.talbero.framework.presentation.ui.message.ButtonType: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.message;

/** One answer button of an option dialog. */
public class ButtonType implements java.io.Serializable {

    public ButtonType(java.lang.String a0) {
        _name = a0;
    }

    public static final ButtonType NO = new ButtonType("NO");

    public static final ButtonType OK = new ButtonType("OK");

    public static final ButtonType YES = new ButtonType("YES");

    public java.lang.String getName() { return _name; }

    @Override
    public boolean equals(java.lang.Object inOther) {
        return inOther instanceof ButtonType && _name.equals(((ButtonType) inOther)._name);
    }

    @Override
    public int hashCode() { return _name.hashCode(); }

    @Override
    public java.lang.String toString() { return _name; }

    private final java.lang.String _name;
}
