// Stand-in for the host platform's com.talbero.framework.zk.model.ZTableModel: a plain shell holding only the members the module calls.
package com.talbero.framework.zk.model;

public class ZTableModel extends com.talbero.framework.zk.model.ZInMemorySortQueryTableModel {

    public void addAll(java.util.List<com.talbero.framework.util.ValueHolder> a0) {}

    public void removeRange(int a0, int a1) {}
}
