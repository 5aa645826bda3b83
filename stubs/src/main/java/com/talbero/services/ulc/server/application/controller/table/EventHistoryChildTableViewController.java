// Stand-in for the host platform's com.talbero.services.ulc.server.application.controller.table.EventHistoryChildTableViewController: written by hand from the module's calls; plain, in memory.
package com.talbero.services.ulc.server.application.controller.table;

/** The events recorded against an entity of that name, the master entity, in a table variform. */
public class EventHistoryChildTableViewController extends com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformChildTableViewController {

    private final String _entityName;

    public EventHistoryChildTableViewController(java.lang.String a0, java.lang.String a1, java.lang.String a2) {
        // the events applied to the master entity
        super(a0, a1, com.talbero.framework.metafields.MetafieldIdFactory.valueOf("evntAppliedToPrimaryKey"));
        _entityName = a2;
    }
}
