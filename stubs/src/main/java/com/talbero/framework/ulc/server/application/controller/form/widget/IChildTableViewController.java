// Stand-in for the host platform's child table view controller type: written by hand from the module's calls; plain, in memory.
package com.talbero.framework.ulc.server.application.controller.form.widget;

/** A table of the children of a master entity: the rows whose parent field holds the master's primary key. */
public interface IChildTableViewController extends com.talbero.framework.ulc.server.application.controller.table.ITableViewController {

    String getTableVariformId();

    java.io.Serializable getMasterPrimaryKey();

    /** Shows the children of that master entity. */
    void setMasterPrimaryKey(java.io.Serializable inMasterPrimaryKey);
}
