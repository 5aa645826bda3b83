// Stand-in for the host platform's com.talbero.inventory.ulc.server.application.controller.table.AbstractUnitTableViewController: a plain shell holding only the members the module calls.
package com.talbero.inventory.ulc.server.application.controller.table;

public class AbstractUnitTableViewController extends com.talbero.framework.ulc.server.application.controller.table.VariformTableViewController {

    public AbstractUnitTableViewController(java.lang.String a0) {
        super(a0);
        }

    protected com.talbero.framework.portal.query.DataQuery createQuery() { return null; }

    public java.lang.String getInspectorName() { return null; }

    public com.talbero.security.authorization.securable.ISecurableObject getSecuredObject() { return null; }
}
