// Stand-in for the host platform's com.talbero.framework.zk.controller.ZkBatchValueHolderComposer: a plain shell holding only the members the module calls.
package com.talbero.framework.zk.controller;

public class ZkBatchValueHolderComposer {

    public java.util.List<com.talbero.framework.util.ValueHolder> getCurrentValueHolderList() { return null; }

    protected void processFieldChanges(java.lang.String a0, java.io.Serializable a1, com.talbero.framework.portal.FieldChanges a2) {}
}
