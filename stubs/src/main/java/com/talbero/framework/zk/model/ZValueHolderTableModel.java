// Stand-in for the host platform's com.talbero.framework.zk.model.ZValueHolderTableModel: a plain shell holding only the members the module calls.
package com.talbero.framework.zk.model;

public class ZValueHolderTableModel {
}
