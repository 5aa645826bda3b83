// Stand-in for the host platform's com.talbero.inventory.ulc.server.application.view.component.ArchiveEventHistoryInspectorPanel: written by hand from the module's calls; plain, in memory.
package com.talbero.inventory.ulc.server.application.view.component;

/** An inspector panel listing, in that archive table variform, the archived events of an entity: its id, original key and logical entity. */
public class ArchiveEventHistoryInspectorPanel extends com.talbero.argo.ulc.server.application.view.component.AbstractChildTableViewInspectorPanel {

    private final String _entityId;
    private final String _logicalEntityName;

    public ArchiveEventHistoryInspectorPanel(java.lang.String a0, java.io.Serializable a1, java.lang.String a2, java.lang.String a3) {
        super(a1, a3, new com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformChildTableViewController(a2, null,
                (com.talbero.framework.metafields.MetafieldId) null));
        _entityId = a0;
        _logicalEntityName = a3;
    }
}
