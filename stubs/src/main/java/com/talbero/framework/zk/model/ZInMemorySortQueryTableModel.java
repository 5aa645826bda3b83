// Stand-in for the host platform's com.talbero.framework.zk.model.ZInMemorySortQueryTableModel: a plain shell holding only the members the module calls.
package com.talbero.framework.zk.model;

import com.talbero.framework.util.ValueHolder;

import java.util.List;

/** A table model over a list of value holders held in memory (the list itself, see getInnerList()). */
public class ZInMemorySortQueryTableModel extends ZTableModel {

    public ZInMemorySortQueryTableModel(List<ValueHolder> inRows) {
        super(inRows);
    }
}
