// Stand-in for the host platform's com.talbero.services.ulc.server.application.view.component.EventHistoryInspectorPanel: written by hand from the module's calls; plain, in memory.
package com.talbero.services.ulc.server.application.view.component;

import com.talbero.services.ulc.server.application.controller.table.EventHistoryChildTableViewController;

/** An inspector panel listing the events recorded against the inspected entity (table variform ARG0176 unless given). */
public class EventHistoryInspectorPanel extends com.talbero.argo.ulc.server.application.view.component.AbstractChildTableViewInspectorPanel {

    public EventHistoryInspectorPanel(java.io.Serializable a0, java.lang.String a1) {
        this(a0, a1, new EventHistoryChildTableViewController("ARG0176", null, a1));
    }

    public EventHistoryInspectorPanel(java.io.Serializable a0, java.lang.String a1, EventHistoryChildTableViewController a2) {
        super(a0, a1, a2);
    }
}
