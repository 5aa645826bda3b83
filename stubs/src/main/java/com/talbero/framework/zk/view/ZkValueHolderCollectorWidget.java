// Stand-in for the host platform's ZK value holder collector widget (made by ValueHolderCollectorWidgetFactory): a table of value holders edited in a batch form; draws its rows as labels.
package com.talbero.framework.zk.view;

import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.ui.BatchValueHolderFormController;
import com.talbero.framework.presentation.view.BatchVHSharedUiTableManager;
import com.talbero.framework.util.ValueHolder;

/**
 * The widget of a field whose value is a list of value holders (e.g. a form's fields): its rows are edited by its batch
 * form controller, their table by its shared table manager.
 */
public class ZkValueHolderCollectorWidget extends org.zkoss.zul.Vbox
        implements com.talbero.framework.presentation.ui.IAdapterWidget, com.talbero.framework.presentation.ui.IValueHolderCollectorWidget,
        ZkWidgetAdapters.ValueWidget {

    public ZkValueHolderCollectorWidget(FieldUsage inFieldUsage) {
        _fieldUsage = inFieldUsage;
        _formController.setAttribute("parentWidget", this);
    }

    public FieldUsage getFieldUsage() { return _fieldUsage; }

    public com.talbero.framework.presentation.ui.FormController getFormController() { return _formController; }

    public Object getSharedUiTableManager() { return _sharedUiTableManager; }

    public Object getValue() { return _rows; }

    /** The rows (value holders; anything else: none); each is shown as a label of its values. */
    public void setValue(Object inValue) {
        _rows = inValue instanceof ValueHolder[] ? (ValueHolder[]) inValue : null;
        getChildren().clear();
        if (_rows != null) {
            for (ValueHolder row : _rows) {
                appendChild(new org.zkoss.zul.Label(String.valueOf(row)));
            }
        }
    }

    private final FieldUsage _fieldUsage;
    private final BatchValueHolderFormController _formController = new BatchValueHolderFormController();
    private final BatchVHSharedUiTableManager _sharedUiTableManager = new BatchVHSharedUiTableManager();
    private ValueHolder[] _rows;
}
