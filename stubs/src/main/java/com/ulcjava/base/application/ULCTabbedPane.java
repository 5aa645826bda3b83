// Stand-in for the ULC toolkit's com.ulcjava.base.application.ULCTabbedPane: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application;

import java.util.ArrayList;
import java.util.List;

public class ULCTabbedPane extends ULCContainer {

    private final List<String> _titles = new ArrayList<String>();
    private int _selectedIndex = -1;
    /**
     * No method of this stub adds to this list, so setSelectedIndex tells no one; the ULC tabbed
     * pane lets listeners register for selection changes.
     */
    private final List<com.ulcjava.base.application.event.IActionListener> _selectionListeners =
            new ArrayList<com.ulcjava.base.application.event.IActionListener>();

    public void addTab(String inTitle, ULCComponent inComponent) {
        add(inComponent, inTitle);
        _titles.add(inTitle);
        if (_selectedIndex < 0) {
            _selectedIndex = 0;
        }
    }

    public void removeAll() {
        super.removeAll();
        _titles.clear();
        _selectedIndex = -1;
    }

    public int getTabCount() { return _titles.size(); }

    public String getTitleAt(int inIndex) { return _titles.get(inIndex); }

    public void setTitleAt(int inIndex, String inTitle) { _titles.set(inIndex, inTitle); }

    public int indexOfTab(String inTitle) { return _titles.indexOf(inTitle); }

    public int getSelectedIndex() { return _selectedIndex; }

    public void setSelectedIndex(int inIndex) {
        if (inIndex < -1 || inIndex >= _titles.size() || inIndex == _selectedIndex) {
            return;
        }
        _selectedIndex = inIndex;
        com.ulcjava.base.application.event.ActionEvent event = new com.ulcjava.base.application.event.ActionEvent(this, "selectionChanged");
        for (com.ulcjava.base.application.event.IActionListener listener :
                new ArrayList<com.ulcjava.base.application.event.IActionListener>(_selectionListeners)) {
            listener.actionPerformed(event);
        }
    }

    public ULCComponent getSelectedComponent() { return _selectedIndex < 0 ? null : getComponent(_selectedIndex); }
}
