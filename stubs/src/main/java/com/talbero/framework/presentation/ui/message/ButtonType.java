// Stand-in for the host platform's com.talbero.framework.presentation.ui.message.ButtonType: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.message;

public class ButtonType extends com.talbero.framework.presentation.ui.message.ButtonTypes {

    public ButtonType(java.lang.String a0) {
        }

    public static java.lang.Object NO;

    public static com.talbero.framework.presentation.ui.message.ButtonType OK;

    public static java.lang.Object YES;
}
