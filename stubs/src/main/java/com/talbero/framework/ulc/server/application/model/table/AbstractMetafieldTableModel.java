// Stand-in for the host platform's com.talbero.framework.ulc.server.application.model.table.AbstractMetafieldTableModel: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.model.table;

public class AbstractMetafieldTableModel extends com.talbero.framework.ulc.server.application.model.table.QueryResultTableModel implements com.ulcjava.base.application.table.ITableModel {
}
