// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.AbstractEntityCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller;

public class AbstractEntityCommand {

    public static java.lang.Object _masterPrimaryKey;

    public java.lang.Object addActionElement(java.lang.Object a0, java.lang.Object a1, com.talbero.framework.ulc.server.application.controller.table.TableActionDescription a2, com.talbero.framework.ulc.server.application.controller.table.TableLocation.TableLocationList a3, com.talbero.framework.ulc.server.application.controller.AbstractEntityCommand a4) { return null; }

    public void addRegisteredActionElement(java.lang.Object a0, com.talbero.framework.ulc.server.application.controller.table.TableLocation.TableLocationList a1) {}

    public void execute(java.lang.String a0, java.io.Serializable[] a1) {}

    protected com.talbero.framework.portal.BizResponse fetchTableData() { return null; }

    public int getPrimaryKeySupport() { return 0; }

    public java.lang.Object getUserContext() { return null; }

    public void removeActionElement(java.lang.Object a0, java.lang.Object a1) {}
}
