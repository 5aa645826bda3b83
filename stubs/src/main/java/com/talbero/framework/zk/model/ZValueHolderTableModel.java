// Stand-in for the host platform's com.talbero.framework.zk.model.ZValueHolderTableModel: a plain shell holding only the members the module calls.
package com.talbero.framework.zk.model;

import com.talbero.framework.util.ValueHolder;

import java.util.List;

/** A table model of value holders given to it (a copy of the list). */
public class ZValueHolderTableModel extends ZTableModel {

    public ZValueHolderTableModel(List<ValueHolder> inRows) {
        addAll(inRows);
    }
}
