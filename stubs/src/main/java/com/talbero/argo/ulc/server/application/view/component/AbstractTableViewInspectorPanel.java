// Stand-in for the host platform's com.talbero.argo.ulc.server.application.view.component.AbstractTableViewInspectorPanel: written by hand from the module's calls; plain, in memory.
package com.talbero.argo.ulc.server.application.view.component;

import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.security.authorization.securable.ISecurableObject;
import com.ulcjava.base.application.ULCComponent;

/** An inspector panel showing one table, made by {@link #createTableViewController()} on first use. */
public abstract class AbstractTableViewInspectorPanel extends com.talbero.argo.ulc.server.application.controller.form.AbstractInspectorPanel {

    private ITableViewController _tableViewController;

    protected abstract ITableViewController createTableViewController();

    public ITableViewController getTableViewController() {
        if (_tableViewController == null) {
            _tableViewController = createTableViewController();
        }
        return _tableViewController;
    }

    protected ULCComponent createComponent() {
        return getTableViewController().getComponent();
    }

    /** What the user must be granted to see the panel; null when the panel is not secured. */
    public ISecurableObject getSecuredObject() { return null; }

    public void refresh() {
        super.refresh();
        if (_tableViewController != null) {
            _tableViewController.dispose();
            _tableViewController = null;
        }
    }

    public void dispose() {
        super.dispose();
        if (_tableViewController != null) {
            _tableViewController.dispose();
            _tableViewController = null;
        }
    }
}
