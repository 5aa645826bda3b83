// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.table.DefaultMetafieldTableViewConfiguration: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.table;

/** The fields a table view shows, as set. */
public class DefaultMetafieldTableViewConfiguration implements IMetafieldTableViewConfiguration {

    private com.talbero.framework.metafields.MetafieldIdList _visibleFields = new com.talbero.framework.metafields.MetafieldIdList();

    public com.talbero.framework.metafields.MetafieldIdList getVisibleFields() { return _visibleFields; }

    public void setVisibleFields(com.talbero.framework.metafields.MetafieldIdList inFields) { _visibleFields = inFields; }
}
