// Stand-in for the host platform's com.talbero.framework.presentation.ui.model.IMetafieldTableModel: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.model;

public interface IMetafieldTableModel {

    default com.talbero.framework.query.common.api.SortSequence getOrderings() { return null; }

    default com.talbero.framework.util.ValueHolder getValues(int a0) { return null; }
}
