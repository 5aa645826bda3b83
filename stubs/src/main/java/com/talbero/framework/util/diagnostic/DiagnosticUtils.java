// Stand-in for the host platform's com.talbero.framework.util.diagnostic.DiagnosticUtils: a plain shell holding only the members the module calls.
package com.talbero.framework.util.diagnostic;

public class DiagnosticUtils {

    public static java.lang.Object getDiagnosticDetails(com.talbero.framework.presentation.ui.FormController a0, boolean a1) { return getDiagnosticDetails((java.lang.Object) a0, a1); }

    public static java.lang.Object getDiagnosticDetails(com.talbero.framework.ulc.server.application.controller.panel.IPanelController a0, boolean a1) { return getDiagnosticDetails((java.lang.Object) a0, a1); }

    public static java.lang.Object getDiagnosticDetails(com.talbero.framework.ulc.server.application.controller.table.ITableViewController a0, boolean a1) { return getDiagnosticDetails((java.lang.Object) a0, a1); }

    /** @return the object's class and its own fields' values, one a line (with the flag, its super classes' fields too) */
    public static java.lang.Object getDiagnosticDetails(java.lang.Object a0, boolean a1) {
        if (a0 == null) {
            return "null";
        }
        StringBuilder details = new StringBuilder(a0.getClass().getName());
        for (Class c = a0.getClass(); c != null && c != Object.class && (c == a0.getClass() || a1); c = c.getSuperclass()) {
            for (java.lang.reflect.Field field : c.getDeclaredFields()) {
                if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    try {
                        field.setAccessible(true);
                        Object value = field.get(a0);
                        details.append('\n').append(field.getName()).append(" = ").append(value == null ? null : value.getClass().isArray() ? "array" : value instanceof String || value instanceof Number || value instanceof Boolean ? value : value.getClass().getSimpleName());
                    } catch (Exception e) {
                        details.append('\n').append(field.getName()).append(" = ?");
                    }
                }
            }
        }
        return details.toString();
    }
}
