// Stand-in for the host platform's com.talbero.framework.ulc.server.application.model.list.LovListModel: written by hand from the module's calls; plain, in memory.
package com.talbero.framework.ulc.server.application.model.list;

import java.util.ArrayList;
import java.util.List;

/** The entries of a list of values, as a list model. */
public class LovListModel implements com.ulcjava.base.application.IListModel {

    private final List<Object> _entries = new ArrayList<Object>();

    public LovListModel() {
    }

    public LovListModel(List<?> inEntries) {
        setEntries(inEntries);
    }

    public void setEntries(List<?> inEntries) {
        _entries.clear();
        if (inEntries != null) {
            _entries.addAll(inEntries);
        }
    }

    public Object getElementAt(int inIndex) {
        return _entries.get(inIndex);
    }

    public int getSize() {
        return _entries.size();
    }
}
