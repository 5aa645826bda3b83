// Stand-in for the host platform's com.talbero.framework.presentation.view.BatchVHSharedUiTableManager: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.view;

/** A table of value holders edited in a batch form: a changed value may change others in the same row. */
public class BatchVHSharedUiTableManager extends com.talbero.framework.presentation.view.DefaultSharedUiTableManager {

    /** Sets the values depending on inMetafieldId's new value in the row; none here. */
    public void setDependentValuesInTableModel(com.talbero.framework.metafields.MetafieldId inMetafieldId, java.lang.Object inValue,
                                               com.talbero.framework.util.ValueObject inValues) {}
}
