// Stand-in for the ULC toolkit's com.ulcjava.base.application.ULCCardPane: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application;

import java.util.ArrayList;
import java.util.List;

public class ULCCardPane extends ULCContainer {

    private final List<String> _names = new ArrayList<String>();
    private String _selectedName;

    /** Adds a card; the first one added is selected. */
    public void addCard(String inName, ULCComponent inComponent) {
        removeCard(inName);
        super.add(inComponent, inName);
        _names.add(inName);
        if (_selectedName == null) {
            _selectedName = inName;
        }
    }

    /** Adds a card aligned in the pane; the alignment only concerns drawing. */
    public void addCard(String inAlignment, String inName, ULCComponent inComponent) {
        addCard(inName, inComponent);
    }

    /** Adds a card aligned in the pane; the alignment and the flag only concern drawing. */
    public void addCard(String inAlignment, String inName, ULCComponent inComponent, boolean inFlag) {
        addCard(inName, inComponent);
    }

    public void add(ULCComponent inComponent, String inName) {
        addCard(inName, inComponent);
    }

    public void removeCard(String inName) {
        int index = _names.indexOf(inName);
        if (index >= 0) {
            _names.remove(index);
            remove(getComponent(index));
            if (inName.equals(_selectedName)) {
                _selectedName = _names.isEmpty() ? null : _names.get(0);
            }
        }
    }

    public void removeAll() {
        super.removeAll();
        _names.clear();
        _selectedName = null;
    }

    public List<String> getNames() { return new ArrayList<String>(_names); }

    public ULCComponent getCard(String inName) {
        int index = _names.indexOf(inName);
        return index < 0 ? null : getComponent(index);
    }

    public String getSelectedName() { return _selectedName; }

    public void setSelectedName(String inName) {
        if (_names.contains(inName)) {
            _selectedName = inName;
        }
    }

    public ULCComponent getSelectedComponent() { return _selectedName == null ? null : getCard(_selectedName); }

    public void setSelectedComponent(ULCComponent inComponent) {
        for (String name : _names) {
            if (getCard(name) == inComponent) {
                _selectedName = name;
            }
        }
    }
}
