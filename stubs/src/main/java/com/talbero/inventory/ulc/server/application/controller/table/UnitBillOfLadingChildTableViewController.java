// Stand-in for the host platform's com.talbero.inventory.ulc.server.application.controller.table.UnitBillOfLadingChildTableViewController: written by hand from the module's calls; plain, in memory.
package com.talbero.inventory.ulc.server.application.controller.table;

/**
 * The bills of lading of a unit facility visit (the master entity), in a table variform. The rows come from a
 * business request of the inventory module; none is answered here, so the table stays empty.
 */
public class UnitBillOfLadingChildTableViewController
        extends com.talbero.argo.ulc.server.application.controller.table.AbstractCustomQueryResultChildTableViewController {

    public UnitBillOfLadingChildTableViewController(String inTableVariformId, String inFormId) {
        super(inTableVariformId, (com.talbero.framework.metafields.MetafieldId) null, inFormId);
    }

    /** No inventory request answers here: no rows. */
    protected com.talbero.framework.portal.BizResponse fetchTableData() {
        return null;
    }
}
