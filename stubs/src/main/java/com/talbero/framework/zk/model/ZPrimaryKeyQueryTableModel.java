// Stand-in for the host platform's com.talbero.framework.zk.model.ZPrimaryKeyQueryTableModel: a plain shell holding only the members the module calls.
package com.talbero.framework.zk.model;

public class ZPrimaryKeyQueryTableModel {

    public java.lang.Object getRowProvider() { return null; }

    public void replaceBaseQuery(com.talbero.framework.portal.query.DataQuery a0) {}

    public void replaceBaseQuery(java.lang.Object a0) {}
}
