// Stand-in for the host platform's com.talbero.framework.zk.controller.ZkBatchValueHolderComposer: a plain shell holding only the members the module calls.
package com.talbero.framework.zk.controller;

import com.talbero.framework.util.ValueHolder;

import java.util.ArrayList;
import java.util.List;

/** Edits a batch of value holders: each row's field changes are checked (processFieldChanges) and applied to the row. */
public class ZkBatchValueHolderComposer {

    public List<ValueHolder> getCurrentValueHolderList() { return _valueHolders; }

    /** Applies the changes to the row of that key. */
    protected void processFieldChanges(String a0, java.io.Serializable a1, com.talbero.framework.portal.FieldChanges a2)
            throws com.talbero.framework.util.BizViolation {
        for (ValueHolder row : _valueHolders) {
            if (a1 != null && a1.equals(row.getEntityPrimaryKey()) && row instanceof com.talbero.framework.util.ValueObject) {
                for (java.util.Iterator it = a2.getIterator(); it.hasNext(); ) {
                    com.talbero.framework.portal.FieldChange change = (com.talbero.framework.portal.FieldChange) it.next();
                    ((com.talbero.framework.util.ValueObject) row).setFieldValue(change.getMetafieldId(), change.getNewValue());
                }
            }
        }
    }

    private final List<ValueHolder> _valueHolders = new ArrayList<ValueHolder>();
}
