/*
 * Supplies table models for a ZTable, each built by ZTableModelFactory from this table's variform,
 * shared UI manager and initial arguments. The first model gets no base query. A clone reuses the
 * base query of the primary-key query model it copies, and a predicate passed in has no effect.
 */
package com.talbero.road.zk.view;

import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.zk.factory.ZTableModelFactory;
import com.talbero.framework.zk.model.ZPrimaryKeyQueryTableModel;
import com.talbero.framework.zk.model.ZTableModel;
import com.talbero.framework.zk.view.ZTable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Table of the gate form's truck transactions, backed by the query of its shared UI table manager.
 */
@SuppressWarnings("unused")
public class GateTransactionsZTable extends ZTable {

    /**
     * The rows are those of the shared UI manager's query, held in a primary-key query model, the
     * model type the gate form expects for the truck transaction table.
     */
    protected ZTableModel createTableModel() {

        // The fourth argument, the base query, is null here, whereas cloneTableModel passes the
        // copied model's base query.
        return ZTableModelFactory.createModel(getTableVariform(), null, getSharedUiManager(), null, getInitialArgumentMap());
    }

    /**
     * inPredicate is ignored. inTableModel must be a ZPrimaryKeyQueryTableModel, otherwise the cast
     * throws ClassCastException.
     */
    public ZTableModel cloneTableModel(@NotNull ZTableModel inTableModel, @Nullable PredicateIntf inPredicate) {
        ZPrimaryKeyQueryTableModel model = (ZPrimaryKeyQueryTableModel) inTableModel;

        // The new model runs the same base query as the given model.
        return ZTableModelFactory.createModel(getTableVariform(), null, getSharedUiManager(), model.getBaseQuery(), getInitialArgumentMap());
    }

}
