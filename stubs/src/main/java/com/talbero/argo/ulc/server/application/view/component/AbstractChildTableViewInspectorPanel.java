// Stand-in for the host platform's com.talbero.argo.ulc.server.application.view.component.AbstractChildTableViewInspectorPanel: written by hand from the module's calls; plain, in memory.
package com.talbero.argo.ulc.server.application.view.component;

import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.security.SecurableActionElement;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.controller.form.widget.IChildTableViewController;
import com.talbero.security.authorization.securable.ISecurableObject;
import com.ulcjava.base.application.ULCComponent;

import java.io.Serializable;

/**
 * An inspector panel showing the children of the inspected entity in a child table; the panel's primary key is
 * the table's master key.
 */
public abstract class AbstractChildTableViewInspectorPanel extends com.talbero.argo.ulc.server.application.controller.form.AbstractInspectorPanel {

    private final String _entityName;
    private final IChildTableViewController _childTableViewController;

    public AbstractChildTableViewInspectorPanel(Serializable inMasterPrimaryKey, String inEntityName, IChildTableViewController inChildTableViewController) {
        setPrimaryKey(inMasterPrimaryKey);
        _entityName = inEntityName;
        _childTableViewController = inChildTableViewController;
    }

    /** The child table view controller defined as a bean of that name. */
    protected static IChildTableViewController lookupChildTableViewController(String inBeanName) {
        Object bean = PortalApplicationContext.getBean(inBeanName);
        if (bean == null) {
            throw new IllegalStateException("no child table view controller bean " + inBeanName);
        }
        return (IChildTableViewController) bean;
    }

    public IChildTableViewController getChildTableViewController() { return _childTableViewController; }

    public String getEntityName() { return _entityName; }

    /** Makes the panel's key the child table's master key. */
    protected void attachMasterPrimaryKey() {
        _childTableViewController.setMasterPrimaryKey(getPrimaryKey());
    }

    protected ULCComponent createComponent() {
        attachMasterPrimaryKey();
        return _childTableViewController.getComponent();
    }

    public void refresh() {
        super.refresh();
        attachMasterPrimaryKey();
    }

    /** Viewing the child table's variform. */
    public ISecurableObject getSecuredObject() {
        return SecurableActionElement.valueOf(FrameworkUserActions.VIEW, _childTableViewController.getTableVariformId());
    }

    public void dispose() {
        super.dispose();
        _childTableViewController.dispose();
    }

    /** The panel is named after the child table it shows. */
    public String getInspectorName() {
        return _childTableViewController.getTableVariformId();
    }
}
