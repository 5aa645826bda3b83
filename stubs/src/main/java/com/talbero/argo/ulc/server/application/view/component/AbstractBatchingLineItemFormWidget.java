// Stand-in for the host platform's com.talbero.argo.ulc.server.application.view.component.AbstractBatchingLineItemFormWidget: written by hand from the module's calls; plain, in memory.
package com.talbero.argo.ulc.server.application.view.component;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.ulc.server.application.model.table.AbstractMetafieldTableModel;
import com.talbero.framework.ulc.server.application.model.table.ValueHolderTableModel;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.GenericLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.enabler.ULCHasChangedEnabler;
import com.ulcjava.base.application.event.ActionEvent;
import com.ulcjava.base.application.event.IActionListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A line item widget editing its rows (entities of one name) one at a time: the form fields are shown in
 * widgets above a table of the table fields. "Post new row" adds the widgets' values as a row, "add row"
 * clears the widgets for a new row, "delete row" removes the selected row.
 */
public abstract class AbstractBatchingLineItemFormWidget extends AbstractLineItemFormWidget {

    private final String _entityName;
    private final String _itemLabel;
    private final String _allItemsLabel;
    private boolean _inNewRowMode;
    private final Map<MetafieldId, IFormWidget> _formWidgets = new LinkedHashMap<MetafieldId, IFormWidget>();
    private final List<ULCHasChangedEnabler> _hasChangedEnablers = new ArrayList<ULCHasChangedEnabler>();
    private final ULCButton _addRowButton = new ULCButton("+");
    private final ULCButton _deleteRowButton = new ULCButton("-");
    private final ULCButton _postNewRowButton = new ULCButton("OK");
    private boolean _dirty;

    protected AbstractBatchingLineItemFormWidget(FieldUsage inFieldUsage, String inEntityName, String inItemLabel,
                                                 String inAllItemsLabel, boolean inOpenInNewRowMode) {
        super(inFieldUsage);
        _entityName = inEntityName;
        _itemLabel = inItemLabel;
        _allItemsLabel = inAllItemsLabel;
        _inNewRowMode = inOpenInNewRowMode;
        _addRowButton.addActionListener(new IActionListener() {
            public void actionPerformed(ActionEvent inEvent) {
                startNewRow();
            }
        });
        _deleteRowButton.addActionListener(new IActionListener() {
            public void actionPerformed(ActionEvent inEvent) {
                deleteSelectedRow();
            }
        });
        _postNewRowButton.addActionListener(new IActionListener() {
            public void actionPerformed(ActionEvent inEvent) {
                postNewRow();
            }
        });
    }

    /** The fields edited in the widgets. */
    protected abstract MetafieldIdList getFormFields();

    /** The fields shown in the table. */
    protected abstract MetafieldIdList getTableFields();

    protected MetafieldIdList getDisplayFieldsForTable() { return getTableFields(); }

    public String getEntityName() { return _entityName; }

    public String getItemLabel() { return _itemLabel; }

    public String getAllItemsLabel() { return _allItemsLabel; }

    /** The widget of a form field, or null. */
    public IFormWidget getFormWidget(MetafieldId inFieldId) {
        createFormWidgetsIfNeeded();
        return _formWidgets.get(inFieldId);
    }

    private void createFormWidgetsIfNeeded() {
        if (_formWidgets.isEmpty()) {
            for (MetafieldId field : getFormFields()) {
                _formWidgets.put(field, createWidgetForField(field));
            }
        }
    }

    protected IFormWidget createWidgetForField(MetafieldId inMetafieldId) {
        return ViewHelper.createDefaultWidget(inMetafieldId);
    }

    /** Lays the form widgets out. */
    protected ILayoutStrategy createLayout() {
        return new GenericLayoutStrategy();
    }

    protected ULCComponent createComponent() {
        createFormWidgetsIfNeeded();
        createSubComponents();
        ULCBoxPane pane = new ULCBoxPane(true);
        pane.add(ULCBoxPane.BOX_EXPAND_TOP, createLayout().layout(_formWidgets));
        ULCBoxPane buttonPane = new ULCBoxPane(false);
        buttonPane.add(_addRowButton);
        buttonPane.add(_deleteRowButton);
        buttonPane.add(_postNewRowButton);
        pane.add(ULCBoxPane.BOX_RIGHT_TOP, buttonPane);
        pane.add(ULCBoxPane.BOX_EXPAND_EXPAND, createTablePane());
        return pane;
    }

    /** The value of a field of a row, for its widget. */
    protected Object getValueForWidget(MetafieldId inMetafieldId, ValueHolder inValues) {
        return inValues.getFieldValue(inMetafieldId);
    }

    /** Sets a field of the values of a row. */
    public void setValueInTableModel(MetafieldId inMetafieldId, Object inValue, ValueObject inValues) {
        inValues.setFieldValue(inMetafieldId, inValue);
    }

    protected void setWidgetValue(IFormWidget inFormWidget, Object inValue) {
        inFormWidget.setValue(inValue, false);
    }

    /** Shows a row in the widgets. */
    protected void showRow(ValueHolder inValues) {
        createFormWidgetsIfNeeded();
        for (Map.Entry<MetafieldId, IFormWidget> entry : _formWidgets.entrySet()) {
            setWidgetValue(entry.getValue(), inValues == null ? null : getValueForWidget(entry.getKey(), inValues));
        }
    }

    /** Clears the widgets for a new row. */
    protected void startNewRow() {
        _inNewRowMode = true;
        showRow(null);
    }

    /** Adds the widgets' values as a row. */
    protected void postNewRow() {
        createFormWidgetsIfNeeded();
        ValueObject row = new ValueObject(_entityName);
        for (Map.Entry<MetafieldId, IFormWidget> entry : _formWidgets.entrySet()) {
            row.setFieldValue(entry.getKey(), entry.getValue().getValue());
        }
        List<ValueHolder> rows = currentRows();
        rows.add(row);
        ((ValueHolderTableModel) getTable().getModel()).replaceValues(rows);
        _inNewRowMode = false;
        markAsDirty();
    }

    protected void deleteSelectedRow() {
        int selected = getTable().getSelectedRow();
        List<ValueHolder> rows = currentRows();
        if (selected >= 0 && selected < rows.size()) {
            rows.remove(selected);
            ((ValueHolderTableModel) getTable().getModel()).replaceValues(rows);
            markAsDirty();
        }
    }

    private List<ValueHolder> currentRows() {
        AbstractMetafieldTableModel model = (AbstractMetafieldTableModel) getTable().getModel();
        List<ValueHolder> rows = new ArrayList<ValueHolder>();
        for (int i = 0; i < model.getRowCount(); i++) {
            rows.add(model.getValues(i));
        }
        return rows;
    }

    protected void enableWidgets(boolean inEnableWidgets) {
        createFormWidgetsIfNeeded();
        for (IFormWidget widget : _formWidgets.values()) {
            widget.setEnabled(inEnableWidgets);
        }
    }

    public boolean isInNewRowMode() { return _inNewRowMode; }

    public void disableAddRowButton() { _addRowButton.setEnabled(false); }

    public void disableDeleteRowButton() { _deleteRowButton.setEnabled(false); }

    public void disablePostNewRowButton() { _postNewRowButton.setEnabled(false); }

    public void hidePostNewRowButton() { _postNewRowButton.setVisible(false); }

    /** Marks the rows changed, for the has-changed enablers too. */
    protected void markAsDirty() {
        _dirty = true;
        for (ULCHasChangedEnabler enabler : _hasChangedEnablers) {
            enabler.setHasChanged(true);
        }
    }

    public boolean isDirty() { return _dirty; }

    protected List<ULCHasChangedEnabler> getHasChangedEnablers() { return _hasChangedEnablers; }

    public void attachHasChangedSource(ULCHasChangedEnabler inHasChangedEnabler) {
        super.attachHasChangedSource(inHasChangedEnabler);
        _hasChangedEnablers.add(inHasChangedEnabler);
    }

    public void dispose() {
        for (IFormWidget widget : _formWidgets.values()) {
            widget.dispose();
        }
        _formWidgets.clear();
        super.dispose();
    }
}
