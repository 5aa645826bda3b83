// Stand-in for the host platform's com.talbero.argo.ulc.server.application.controller.form.ConsoleSelectionFormCommand: a plain shell holding only the members the module calls.
package com.talbero.argo.ulc.server.application.controller.form;

public class ConsoleSelectionFormCommand {

    public ConsoleSelectionFormCommand(com.talbero.framework.util.internationalization.PropertyKey a0, java.lang.Object a1, java.lang.Object a2, boolean a3, boolean a4) {
        }

    public static java.lang.Object _onSubmitCommand;

    public static java.lang.Object _primaryKeys;

    public void execute(java.lang.String a0, java.io.Serializable[] a1) {}
}
