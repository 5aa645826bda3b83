// Stand-in for the ULC toolkit's com.ulcjava.base.application.ULCListSelectionModel: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application;

import com.ulcjava.base.application.enabler.IEnabler;
import com.ulcjava.base.application.event.IListSelectionListener;
import com.ulcjava.base.application.event.ListSelectionEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class ULCListSelectionModel implements IEnabler {

    public static final int SINGLE_SELECTION = 0;
    public static final int SINGLE_INTERVAL_SELECTION = 1;
    public static final int MULTIPLE_INTERVAL_SELECTION = 2;

    private final TreeSet<Integer> _selected = new TreeSet<Integer>();
    private int _selectionMode = MULTIPLE_INTERVAL_SELECTION;

    public int getSelectionMode() { return _selectionMode; }

    public void setSelectionMode(int inMode) { _selectionMode = inMode; }
    private final List<IListSelectionListener> _listeners = new ArrayList<IListSelectionListener>();

    public void addListSelectionListener(IListSelectionListener inListener) { _listeners.add(inListener); }

    public void removeListSelectionListener(IListSelectionListener inListener) { _listeners.remove(inListener); }

    /**
     * The whole range is selected whatever the selection mode, so SINGLE_SELECTION still lets
     * several indices be selected here; in ULC, as in Swing, the mode limits the selection.
     */
    public void addSelectionInterval(int inIndex0, int inIndex1) {
        for (int i = Math.min(inIndex0, inIndex1); i <= Math.max(inIndex0, inIndex1); i++) {
            _selected.add(i);
        }
        fire(inIndex0, inIndex1);
    }

    public void setSelectionInterval(int inIndex0, int inIndex1) {
        _selected.clear();
        addSelectionInterval(inIndex0, inIndex1);
    }

    public void removeSelectionInterval(int inIndex0, int inIndex1) {
        for (int i = Math.min(inIndex0, inIndex1); i <= Math.max(inIndex0, inIndex1); i++) {
            _selected.remove(i);
        }
        fire(inIndex0, inIndex1);
    }

    public void clearSelection() {
        if (_selected.isEmpty()) {
            return;
        }
        int first = _selected.first();
        int last = _selected.last();
        _selected.clear();
        fire(first, last);
    }

    public boolean isSelectionEmpty() { return _selected.isEmpty(); }

    public boolean isSelectedIndex(int inIndex) { return _selected.contains(inIndex); }

    public int getMinSelectionIndex() { return _selected.isEmpty() ? -1 : _selected.first(); }

    public int getMaxSelectionIndex() { return _selected.isEmpty() ? -1 : _selected.last(); }

    public int[] getSelectedIndices() {
        int[] indices = new int[_selected.size()];
        int i = 0;
        for (Integer index : _selected) {
            indices[i++] = index;
        }
        return indices;
    }

    public int getSelectedIndicesCount() { return _selected.size(); }

    /** Enabled while something is selected. */
    public boolean isEnabled() { return !_selected.isEmpty(); }

    private void fire(int inIndex0, int inIndex1) {
        ListSelectionEvent event = new ListSelectionEvent(this, Math.min(inIndex0, inIndex1), Math.max(inIndex0, inIndex1), false);
        for (IListSelectionListener listener : new ArrayList<IListSelectionListener>(_listeners)) {
            listener.valueChanged(event);
        }
    }
}
