// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.table.TableActionDescription: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.table;

public class TableActionDescription {

    public void execute(java.lang.String a0, java.io.Serializable[] a1) {}

    public int getPrimaryKeySupport() { return 0; }

    public void setName(java.lang.String a0) {}

    public void setText(com.talbero.framework.util.internationalization.PropertyKey a0) {}
}
