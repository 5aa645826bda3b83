// Stand-in for the host platform's com.talbero.framework.presentation.ui.message.ButtonTypes: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.message;

public class ButtonTypes {

    public ButtonTypes() {
        }

    public ButtonTypes(java.lang.String a0, com.talbero.framework.presentation.ui.message.ButtonType[] a1) {
        }

    public static com.talbero.framework.presentation.ui.message.ButtonType OK;

    public static java.lang.Object YES_NO;
}
