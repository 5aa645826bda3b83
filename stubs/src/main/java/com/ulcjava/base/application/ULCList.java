// Stand-in for the ULC toolkit's com.ulcjava.base.application.ULCList: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application;

public class ULCList extends ULCComponent {

    private java.util.List<Object> _items = new java.util.ArrayList<Object>();
    private final ULCListSelectionModel _selectionModel = new ULCListSelectionModel();
    private IListModel _model;

    public ULCList() {
    }

    public ULCList(java.util.List<?> inItems) {
        _items.addAll(inItems);
    }

    public int getItemCount() { return _items.size(); }

    public Object getItemAt(int inIndex) { return _items.get(inIndex); }

    public void setItems(java.util.List<?> inItems) {
        _items = new java.util.ArrayList<Object>(inItems);
        _selectionModel.clearSelection();
    }

    /** The list's elements as a model. */
    public IListModel getModel() {
        if (_model == null) {
            return new IListModel() {
                public int getSize() { return _items.size(); }

                public Object getElementAt(int inIndex) { return _items.get(inIndex); }
            };
        }
        return _model;
    }

    /** Shows the elements of the model. */
    public void setModel(IListModel inModel) {
        _model = inModel;
        java.util.List<Object> items = new java.util.ArrayList<Object>();
        // The elements are copied once here, so later changes to the model do not show in
        // getItemCount, getItemAt or getSelectedValues; a ULC list follows its model as the model
        // changes.
        for (int i = 0; inModel != null && i < inModel.getSize(); i++) {
            items.add(inModel.getElementAt(i));
        }
        _items = items;
        _selectionModel.clearSelection();
    }

    public ULCListSelectionModel getSelectionModel() { return _selectionModel; }

    public int getSelectedIndex() { return _selectionModel.getMinSelectionIndex(); }

    public void setSelectedIndex(int inIndex) { _selectionModel.setSelectionInterval(inIndex, inIndex); }

    public int[] getSelectedIndices() { return _selectionModel.getSelectedIndices(); }

    public Object[] getSelectedValues() {
        int[] indices = getSelectedIndices();
        Object[] values = new Object[indices.length];
        for (int i = 0; i < indices.length; i++) {
            values[i] = _items.get(indices[i]);
        }
        return values;
    }
}
