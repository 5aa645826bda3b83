// Stand-in for the host platform's com.talbero.framework.presentation.variforms.FormAction: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.variforms;

public class FormAction {

    public static com.talbero.framework.presentation.variforms.FormAction CREATE;

    public static java.lang.Object QUERY;

    public static com.talbero.framework.presentation.util.UserAction UPDATE;
}
