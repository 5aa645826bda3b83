// Stand-in for the host platform's com.talbero.inventory.ulc.server.application.view.component.ArchiveEventHistoryInspectorPanel: a plain shell holding only the members the module calls.
package com.talbero.inventory.ulc.server.application.view.component;

public class ArchiveEventHistoryInspectorPanel {

    public ArchiveEventHistoryInspectorPanel(java.lang.String a0, java.io.Serializable a1, java.lang.String a2, java.lang.String a3) {
        }
}
