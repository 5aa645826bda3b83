// Stand-in for the host platform's com.talbero.framework.zk.model.ZInMemorySortQueryTableModel: a plain shell holding only the members the module calls.
package com.talbero.framework.zk.model;

public class ZInMemorySortQueryTableModel {

    public java.util.List<com.talbero.framework.util.ValueHolder> getInnerList() { return null; }
}
