// Stand-in for the host platform's com.talbero.framework.zk.server.application.view.ZFormVariformUiCommandLayoutStrategy: a plain shell holding only the members the module calls.
package com.talbero.framework.zk.server.application.view;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Column;
import org.zkoss.zul.Columns;
import org.zkoss.zul.Grid;

/** Lays a ZK form's grids out. */
public class ZFormVariformUiCommandLayoutStrategy {

    /** Gives the grid one column per cell of its widest row (its old columns are replaced). */
    public static void insertColumns(Object a0, Grid a1, java.util.Map<String, Object> a2) {
        if (a1.getColumns() != null) {
            a1.getColumns().detach();
        }
        int count = 0;
        if (a1.getRows() != null) {
            for (Component row : a1.getRows().getChildren()) {
                count = Math.max(count, row.getChildren().size());
            }
        }
        Columns columns = new Columns();
        for (int i = 0; i < count; i++) {
            columns.appendChild(new Column());
        }
        a1.insertBefore(columns, a1.getFirstChild());
    }
}
