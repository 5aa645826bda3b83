// Stand-in for the host platform's com.talbero.framework.zk.factory.ZTableModelFactory: a plain shell holding only the members the module calls.
package com.talbero.framework.zk.factory;

import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.zk.model.ZInMemorySortQueryTableModel;
import com.talbero.framework.zk.model.ZPrimaryKeyQueryTableModel;
import com.talbero.framework.zk.model.ZTableModel;

import java.util.List;

/** Makes a table's model: over the rows given (held in memory), else over the shared UI manager's query. */
public class ZTableModelFactory {

    public static ZTableModel createModel(com.talbero.framework.presentation.variforms.api.TableVariform inTableVariform, List<ValueHolder> inRows,
                                          com.talbero.framework.presentation.view.ISharedUiTableManager inSharedUiManager,
                                          com.talbero.framework.portal.query.DataQuery inQuery, java.util.Map<String, Object> inArgs) {
        if (inRows != null) {
            return new ZInMemorySortQueryTableModel(inRows);
        }
        if (inQuery == null && inSharedUiManager != null) {
            inQuery = inSharedUiManager.createQuery();
        }
        return new ZPrimaryKeyQueryTableModel(inQuery);
    }
}
