// Stand-in for the host platform's com.talbero.framework.presentation.ui.message.ButtonTypes: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.message;

public class ButtonTypes {

    public static java.lang.Object OK;
}
