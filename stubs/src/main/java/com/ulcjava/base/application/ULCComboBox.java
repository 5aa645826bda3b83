// Stand-in for the ULC toolkit's com.ulcjava.base.application.ULCComboBox: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application;

import com.ulcjava.base.application.event.ActionEvent;
import com.ulcjava.base.application.event.IActionListener;

import java.util.ArrayList;
import java.util.List;

public class ULCComboBox extends ULCComponent {

    private IComboBoxModel _model = new DefaultComboBoxModel();
    private int _maximumRowCount = 8;
    private boolean _editable;
    private final List<IActionListener> _actionListeners = new ArrayList<IActionListener>();

    public ULCComboBox() {
    }

    public ULCComboBox(IComboBoxModel inModel) {
        _model = inModel;
    }

    public IComboBoxModel getModel() { return _model; }

    public void setModel(IComboBoxModel inModel) { _model = inModel; }

    public int getItemCount() { return _model.getSize(); }

    public Object getItemAt(int inIndex) { return _model.getElementAt(inIndex); }

    public void addItem(Object inItem) { defaultModel().addElement(inItem); }

    public void removeAllItems() { defaultModel().removeAllElements(); }

    private DefaultComboBoxModel defaultModel() {
        if (!(_model instanceof DefaultComboBoxModel)) {
            _model = new DefaultComboBoxModel();
        }
        return (DefaultComboBoxModel) _model;
    }

    public Object getSelectedItem() { return _model.getSelectedItem(); }

    /** Selects an item; the action listeners hear of it. */
    public void setSelectedItem(Object inItem) {
        _model.setSelectedItem(inItem);
        fireActionPerformed();
    }

    public int getSelectedIndex() {
        Object selected = _model.getSelectedItem();
        for (int i = 0; i < _model.getSize(); i++) {
            Object item = _model.getElementAt(i);
            if (item == null ? selected == null : item.equals(selected)) {
                return i;
            }
        }
        return -1;
    }

    public void setSelectedIndex(int inIndex) {
        setSelectedItem(inIndex < 0 || inIndex >= _model.getSize() ? null : _model.getElementAt(inIndex));
    }

    public int getMaximumRowCount() { return _maximumRowCount; }

    public void setMaximumRowCount(int inCount) { _maximumRowCount = inCount; }

    public boolean isEditable() { return _editable; }

    public void setEditable(boolean inEditable) { _editable = inEditable; }

    public void addActionListener(IActionListener inListener) { _actionListeners.add(inListener); }

    public void removeActionListener(IActionListener inListener) { _actionListeners.remove(inListener); }

    public IActionListener[] getActionListeners() { return _actionListeners.toArray(new IActionListener[_actionListeners.size()]); }

    protected void fireActionPerformed() {
        ActionEvent event = new ActionEvent(this, "comboBoxChanged");
        for (IActionListener listener : getActionListeners()) {
            listener.actionPerformed(event);
        }
    }
}
