// Stand-in for the host platform's com.talbero.framework.zk.factory.ZTableModelFactory: a plain shell holding only the members the module calls.
package com.talbero.framework.zk.factory;

public class ZTableModelFactory {

    public com.talbero.framework.zk.model.ZTableModel createModel(java.lang.Object a0, java.util.List<com.talbero.framework.util.ValueHolder> a1, java.lang.Object a2, java.lang.Object a3, java.lang.Object a4) { return null; }
}
