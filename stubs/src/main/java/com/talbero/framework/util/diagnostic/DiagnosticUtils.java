// Stand-in for the host platform's com.talbero.framework.util.diagnostic.DiagnosticUtils: a plain shell holding only the members the module calls.
package com.talbero.framework.util.diagnostic;

public class DiagnosticUtils {

    public static java.lang.Object getDiagnosticDetails(com.talbero.framework.presentation.ui.FormController a0, boolean a1) { return null; }

    public static java.lang.Object getDiagnosticDetails(com.talbero.framework.ulc.server.application.controller.panel.IPanelController a0, boolean a1) { return null; }

    public static java.lang.Object getDiagnosticDetails(com.talbero.framework.ulc.server.application.controller.table.ITableViewController a0, boolean a1) { return null; }

    public static java.lang.Object getDiagnosticDetails(java.lang.Object a0, boolean a1) { return null; }
}
