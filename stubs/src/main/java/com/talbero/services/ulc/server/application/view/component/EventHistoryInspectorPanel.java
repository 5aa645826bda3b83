// Stand-in for the host platform's com.talbero.services.ulc.server.application.view.component.EventHistoryInspectorPanel: a plain shell holding only the members the module calls.
package com.talbero.services.ulc.server.application.view.component;

public class EventHistoryInspectorPanel {

    public EventHistoryInspectorPanel(java.io.Serializable a0, java.lang.String a1) {
        }

    public EventHistoryInspectorPanel(java.io.Serializable a0, java.lang.String a1, com.talbero.services.ulc.server.application.controller.table.EventHistoryChildTableViewController a2) {
        }
}
