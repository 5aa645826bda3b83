// Stand-in for the ULC toolkit's com.ulcjava.base.application.ULCMenu: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application;

public class ULCMenu extends ULCMenuItem {

    public ULCMenu() {
    }

    public ULCMenu(String inText) {
        super(inText);
    }

    private final java.util.List<ULCComponent> _items = new java.util.ArrayList<ULCComponent>();

    public void add(ULCMenuItem inItem) { _items.add(inItem); }

    public void addSeparator() { _items.add(null); }

    public void remove(ULCMenuItem inItem) { _items.remove(inItem); }

    public void removeAll() { _items.clear(); }

    /** The items; a separator is null. */
    public ULCComponent[] getItems() { return _items.toArray(new ULCComponent[_items.size()]); }

    public int getItemCount() { return _items.size(); }

    /** The items, separators left out. */
    public ULCComponent[] getComponents() {
        java.util.List<ULCComponent> items = new java.util.ArrayList<ULCComponent>();
        for (ULCComponent item : _items) {
            if (item != null) {
                items.add(item);
            }
        }
        return items.toArray(new ULCComponent[items.size()]);
    }
}
