// Stand-in for the host platform's com.talbero.framework.zk.server.application.view.ZFormVariformUiCommandLayoutStrategy: a plain shell holding only the members the module calls.
package com.talbero.framework.zk.server.application.view;

public class ZFormVariformUiCommandLayoutStrategy {

    public void insertColumns(java.lang.Object a0, org.zkoss.zul.Grid a1, java.lang.Object a2) {}
}
