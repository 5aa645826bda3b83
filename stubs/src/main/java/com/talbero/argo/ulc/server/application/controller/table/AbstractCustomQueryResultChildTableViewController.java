// Stand-in for the host platform's com.talbero.argo.ulc.server.application.controller.table.AbstractCustomQueryResultChildTableViewController: a plain shell holding only the members the module calls.
package com.talbero.argo.ulc.server.application.controller.table;

public class AbstractCustomQueryResultChildTableViewController {

    public AbstractCustomQueryResultChildTableViewController(java.lang.String a0, com.talbero.framework.metafields.MetafieldId a1, java.lang.String a2) {
        }

    public static java.lang.Object _masterPrimaryKey;

    public java.lang.Object addActionElement(java.lang.Object a0, java.lang.Object a1, com.talbero.framework.ulc.server.application.controller.table.TableActionDescription a2, com.talbero.framework.ulc.server.application.controller.table.TableLocation.TableLocationList a3, com.talbero.framework.ulc.server.application.controller.AbstractEntityCommand a4) { return null; }

    protected void configureTableView(com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView a0) {}

    public void removeActionElement(com.talbero.framework.presentation.variforms.FormAction a0, com.talbero.framework.ulc.server.application.controller.table.TableLocation.TableLocationList a1) {}

    public void removeActionElement(java.lang.Object a0, com.talbero.framework.ulc.server.application.controller.table.TableLocation.TableLocationList a1) {}
}
