// Stand-in for the host platform's com.talbero.inventory.ulc.server.application.view.component.HazardsInspectorPanel: written by hand from the module's calls; plain, in memory.
package com.talbero.inventory.ulc.server.application.view.component;

/** An inspector panel listing the hazards of a hazards record in the child table view controller bean hazardsChildTableViewController. */
public class HazardsInspectorPanel extends com.talbero.argo.ulc.server.application.view.component.AbstractChildTableViewInspectorPanel {

    public HazardsInspectorPanel(java.io.Serializable inMasterPrimaryKey) {
        super(inMasterPrimaryKey, null, lookupChildTableViewController("hazardsChildTableViewController"));
    }
}
