// Stand-in for the ULC toolkit's com.ulcjava.base.application.DefaultComboBoxModel: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application;

import java.util.ArrayList;
import java.util.List;

public class DefaultComboBoxModel implements IComboBoxModel {

    private final List<Object> _items = new ArrayList<Object>();
    private Object _selectedItem;

    public DefaultComboBoxModel() {
    }

    public DefaultComboBoxModel(List<?> inItems) {
        _items.addAll(inItems);
        if (!_items.isEmpty()) {
            _selectedItem = _items.get(0);
        }
    }

    public DefaultComboBoxModel(Object[] inItems) {
        this(java.util.Arrays.asList(inItems));
    }

    public int getSize() { return _items.size(); }

    public Object getElementAt(int inIndex) { return _items.get(inIndex); }

    public int getIndexOf(Object inItem) { return _items.indexOf(inItem); }

    public void addElement(Object inItem) {
        _items.add(inItem);
        if (_selectedItem == null) {
            _selectedItem = inItem;
        }
    }

    public void removeAllElements() {
        _items.clear();
        _selectedItem = null;
    }

    public Object getSelectedItem() { return _selectedItem; }

    /**
     * Stores the selection without firing any event, unlike ULC, whose model notifies its list
     * data listeners of the change.
     */
    public void setSelectedItem(Object inItem) { _selectedItem = inItem; }
}
