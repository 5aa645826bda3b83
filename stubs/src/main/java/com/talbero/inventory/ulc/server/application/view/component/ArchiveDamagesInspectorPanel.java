// Stand-in for the host platform's com.talbero.inventory.ulc.server.application.view.component.ArchiveDamagesInspectorPanel: written by hand from the module's calls; plain, in memory.
package com.talbero.inventory.ulc.server.application.view.component;

/** An inspector panel listing the archived damages of an equipment damage record in the child table view controller bean archiveDamagesChildTableViewController. */
public class ArchiveDamagesInspectorPanel extends com.talbero.argo.ulc.server.application.view.component.AbstractChildTableViewInspectorPanel {

    public ArchiveDamagesInspectorPanel(java.io.Serializable inMasterPrimaryKey) {
        super(inMasterPrimaryKey, null, lookupChildTableViewController("archiveDamagesChildTableViewController"));
    }
}
