/*
 * Presents a child table view controller's table as a read-only form widget. The component shown
 * is the controller's own table view component, and configureComponent strips that table's action
 * elements from four locations: button pane, context menu, double click and keyboard shortcut. The
 * listener hooks are empty, so this class adds no value-change listener support of its own.
 * Subclasses decide what value the widget holds, typically through the controller returned by
 * getTableViewController.
 */
package com.talbero.road.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.controller.table.AbstractCustomQueryResultChildTableViewController;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.ulc.server.application.controller.table.TableLocation;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidgetVisitor;
import com.talbero.framework.util.ValueHolder;
import com.ulcjava.base.application.ULCComponent;

public abstract class AbstractReadOnlyTableFormWidget extends AbstractFormWidget {

    /**
     * Supplied once in the constructor; both the displayed component and the action removal act on
     * this controller.
     */
    private AbstractCustomQueryResultChildTableViewController _tableViewController;

    public AbstractReadOnlyTableFormWidget(FieldUsage inFieldUsage, AbstractCustomQueryResultChildTableViewController inTableViewController) {
        super(inFieldUsage);
        _tableViewController = inTableViewController;
    }

    protected ULCComponent createComponent() {
        return _tableViewController.getTableView().getComponent();
    }

    /**
     * Collects the four locations into one list and removes every action element bound to them in
     * a single call, so the embedded table offers no buttons, menu entries, double-click or
     * shortcut actions.
     */
    protected void configureComponent() {
        TableLocation.TableLocationList tableLocations = new TableLocation.TableLocationList();
        tableLocations.add(TableLocation.BUTTON_PANE);
        tableLocations.add(TableLocation.CONTEXT_MENU);
        tableLocations.add(TableLocation.DOUBLE_CLICK);
        tableLocations.add(TableLocation.KEYBOARD_SHORTCUT);
        _tableViewController.removeAllActionElements(tableLocations);
    }

    /**
     * Left empty on purpose, like removeListenerSupportIfNeeded below, because the table is not
     * edited through this widget.
     */
    protected void addListenerSupportIfNeeded() {
    }

    protected void removeListenerSupportIfNeeded() {
    }

    @Override
    public void accept(IFormWidgetVisitor inVisitor) {
        inVisitor.visit(this);
    }

    public Class[] getSupportedValueClasses() {
        return new Class[]{ValueHolder.class};
    }

    public AbstractCustomQueryResultChildTableViewController getTableViewController() {
        return _tableViewController;
    }
}
