// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.table.TableLocation: written by hand from the module's calls; plain, in memory.
package com.talbero.framework.ulc.server.application.controller.table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Where a table action is offered. Locations combine: {@link #add(TableLocation)} gives a list of
 * both, and a list is itself a location standing for all of its members.
 */
public class TableLocation implements Iterable<TableLocation> {

    public static final TableLocation BUTTON_PANE = new TableLocation("BUTTON_PANE");
    public static final TableLocation DROP_DOWN_BUTTON_PANE = new TableLocation("DROP_DOWN_BUTTON_PANE");
    public static final TableLocation CONTEXT_MENU = new TableLocation("CONTEXT_MENU");
    public static final TableLocation DOUBLE_CLICK = new TableLocation("DOUBLE_CLICK");
    public static final TableLocation KEYBOARD_SHORTCUT = new TableLocation("KEYBOARD_SHORTCUT");

    /** Several locations; adding to the list adds to it and returns it. */
    public static class TableLocationList extends TableLocation {

        private final List<TableLocation> _locations = new ArrayList<TableLocation>();

        public TableLocationList() {
            super("TableLocationList");
        }

        public TableLocationList add(TableLocation inLocation) {
            for (TableLocation location : inLocation) {
                if (!_locations.contains(location)) {
                    _locations.add(location);
                }
            }
            return this;
        }

        public Iterator<TableLocation> iterator() {
            return Collections.unmodifiableList(_locations).iterator();
        }

        public int size() { return _locations.size(); }

        public boolean isEmpty() { return _locations.isEmpty(); }

        public String toString() { return _locations.toString(); }
    }

    private final String _name;

    protected TableLocation(String inName) {
        _name = inName;
    }

    /** @return a list of this location and the other */
    public TableLocation add(TableLocation inLocation) {
        return new TableLocationList().add(this).add(inLocation);
    }

    /** Iterates over the single locations this location stands for: itself. */
    public Iterator<TableLocation> iterator() {
        return Collections.singletonList(this).iterator();
    }

    public boolean contains(TableLocation inLocation) {
        for (TableLocation location : this) {
            if (location.equals(inLocation)) {
                return true;
            }
        }
        return false;
    }

    public String toString() { return _name; }
}
