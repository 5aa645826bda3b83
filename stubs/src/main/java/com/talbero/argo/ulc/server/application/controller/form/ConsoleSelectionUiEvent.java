// Stand-in for the host platform's com.talbero.argo.ulc.server.application.controller.form.ConsoleSelectionUiEvent: a plain shell holding only the members the module calls.
package com.talbero.argo.ulc.server.application.controller.form;

public class ConsoleSelectionUiEvent {

    public static void sendEvent(java.lang.Object a0) {}
}
