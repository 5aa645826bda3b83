// Stand-in for the host platform's com.talbero.inventory.ulc.server.application.view.component.DamagesInspectorPanel: written by hand from the module's calls; plain, in memory.
package com.talbero.inventory.ulc.server.application.view.component;

/** An inspector panel listing the damages of an equipment damage record in the child table view controller bean damagesChildTableViewController. */
public class DamagesInspectorPanel extends com.talbero.argo.ulc.server.application.view.component.AbstractChildTableViewInspectorPanel {

    public DamagesInspectorPanel(java.io.Serializable inMasterPrimaryKey) {
        super(inMasterPrimaryKey, null, lookupChildTableViewController("damagesChildTableViewController"));
    }
}
