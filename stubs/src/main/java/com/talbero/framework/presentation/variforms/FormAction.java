// Stand-in for the host platform's com.talbero.framework.presentation.variforms.FormAction: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.variforms;

public class FormAction extends com.talbero.framework.presentation.util.UserAction {

    public FormAction(java.lang.String inName) {
        super(inName);
    }

    public static final com.talbero.framework.presentation.variforms.FormAction CREATE = new com.talbero.framework.presentation.variforms.FormAction("CREATE");

    public static final com.talbero.framework.presentation.variforms.FormAction QUERY = new com.talbero.framework.presentation.variforms.FormAction("QUERY");

    public static final com.talbero.framework.presentation.variforms.FormAction UPDATE = new com.talbero.framework.presentation.variforms.FormAction("UPDATE");
}
