/*
 * Gives the ZTable an in-memory table model. createTableModel starts it from an empty list of
 * value holders. cloneTableModel builds a new model over the inner list of an existing in-memory
 * model and does not apply the predicate it is passed.
 */
package com.talbero.road.zk.view;

import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.zk.factory.ZTableModelFactory;
import com.talbero.framework.zk.model.ZInMemorySortQueryTableModel;
import com.talbero.framework.zk.model.ZTableModel;
import com.talbero.framework.zk.view.ZTable;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Table used in appointment view, backed by an in-memory list of value holders.
 */
@SuppressWarnings("unused")
public class GateAppointmentsZTable extends ZTable {

    protected ZTableModel createTableModel() {

        // The new model starts with no rows.
        List<ValueHolder> customModel = new ArrayList<ValueHolder>();

        return ZTableModelFactory.createModel(getTableVariform(), customModel, getSharedUiManager(), null, getInitialArgumentMap());
    }

    public ZTableModel cloneTableModel(@NotNull ZTableModel inTableModel, @Nullable PredicateIntf inPredicate) {
         //Reuse the inner list without reapplying the predicate
        ZInMemorySortQueryTableModel model=(ZInMemorySortQueryTableModel)inTableModel;
        List<ValueHolder> innerList = model.getInnerList();

        // The existing inner list is passed in place of a new query, so the clone holds the same
        // rows whatever inPredicate is.
        return ZTableModelFactory.createModel(getTableVariform(),innerList, getSharedUiManager(), null, getInitialArgumentMap());
    }

}
