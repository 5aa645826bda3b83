// Stand-in for the host platform's com.talbero.argo.ulc.server.application.view.component.AbstractLineItemFormWidget: a plain shell holding only the members the module calls.
package com.talbero.argo.ulc.server.application.view.component;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.ulc.server.application.model.table.ValueHolderTableModel;
import com.talbero.framework.ulc.server.application.view.table.ULCMetafieldTable;
import com.talbero.framework.util.ValueHolder;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCContainer;
import com.ulcjava.base.application.ULCMenu;

import java.util.Arrays;

/** A widget whose value is rows (value holders), shown in a table, with an optional actions menu. */
public abstract class AbstractLineItemFormWidget extends com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidget {

    private final MetafieldIdList _tableFields;
    private final String _tableId;
    private final String _addFormId;
    private final String _editFormId;
    private ULCMetafieldTable _table;
    private ULCMenu _actionsMenu;

    protected AbstractLineItemFormWidget(FieldUsage inFieldUsage) {
        this(inFieldUsage, new MetafieldIdList(), null, null, null);
    }

    protected AbstractLineItemFormWidget(FieldUsage inFieldUsage, MetafieldIdList inTableFields, String inTableId, String inAddFormId, String inEditFormId) {
        super(inFieldUsage);
        _tableFields = inTableFields;
        _tableId = inTableId;
        _addFormId = inAddFormId;
        _editFormId = inEditFormId;
    }

    public String getTableId() { return _tableId; }

    /** The fields shown in the table: those given. */
    protected MetafieldIdList getDisplayFieldsForTable() { return _tableFields; }

    /** Makes the table, if not made yet. */
    protected void createSubComponents() {
        getTable();
    }

    public ULCMetafieldTable getTable() {
        if (_table == null) {
            _table = new ULCMetafieldTable(new ValueHolderTableModel(getDisplayFieldsForTable()));
        }
        return _table;
    }

    protected ULCComponent createComponent() {
        createSubComponents();
        ULCBoxPane pane = new ULCBoxPane(1, 1);
        pane.add(ULCBoxPane.BOX_EXPAND_EXPAND, createTablePane());
        return pane;
    }

    protected ULCContainer createTablePane() {
        ULCBoxPane pane = new ULCBoxPane(1, 2);
        if (showActionMenu()) {
            pane.add(ULCBoxPane.BOX_LEFT_TOP, getActionsMenu());
        }
        pane.add(ULCBoxPane.BOX_EXPAND_EXPAND, new com.ulcjava.base.application.ULCScrollPane(getTable()));
        return pane;
    }

    protected boolean showActionMenu() { return false; }

    /** The actions menu, filled by addMenuItems. */
    public ULCMenu getActionsMenu() {
        if (_actionsMenu == null) {
            _actionsMenu = new ULCMenu();
            addMenuItems(_actionsMenu);
        }
        return _actionsMenu;
    }

    protected void addMenuItems(ULCMenu inActionsMenu) {}

    /** Ends any editing of the rows before they are read; nothing is edited in place here. */
    protected void clearForm() {}

    protected Object internalGetValue() {
        ValueHolder[] rows = new ValueHolder[getTable().getRowCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = getTable().getMetafieldTableModel().getCompleteValues(i);
        }
        return rows;
    }

    protected void internalSetValue(Object inValue) {
        ValueHolder[] rows = inValue instanceof ValueHolder[] ? (ValueHolder[]) inValue
                : inValue instanceof ValueHolder ? new ValueHolder[]{(ValueHolder) inValue} : new ValueHolder[0];
        ((ValueHolderTableModel) getTable().getModel()).replaceValues(Arrays.asList(rows));
    }
}
