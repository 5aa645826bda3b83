// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.table.IMetafieldTableViewConfiguration: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.table;

/** Which fields a table view shows. */
public interface IMetafieldTableViewConfiguration {

    com.talbero.framework.metafields.MetafieldIdList getVisibleFields();
}
