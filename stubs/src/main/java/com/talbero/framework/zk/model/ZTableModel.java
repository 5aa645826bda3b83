// Stand-in for the host platform's com.talbero.framework.zk.model.ZTableModel: a plain shell holding only the members the module calls.
package com.talbero.framework.zk.model;

import com.talbero.framework.util.ValueHolder;

import java.util.List;

/** The rows of a ZK table: a ZK list model of value holders. */
public abstract class ZTableModel extends org.zkoss.zul.ListModelList<ValueHolder> {

    protected ZTableModel() {
    }

    /** A model over that list itself (changes show in both). */
    protected ZTableModel(List<ValueHolder> inRows) {
        super(inRows, true);
    }
}
