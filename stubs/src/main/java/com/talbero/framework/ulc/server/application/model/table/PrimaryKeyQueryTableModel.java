// Stand-in for the host platform's com.talbero.framework.ulc.server.application.model.table.PrimaryKeyQueryTableModel: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.model.table;

public class PrimaryKeyQueryTableModel extends com.talbero.framework.ulc.server.application.model.table.AbstractMetafieldTableModel {

    public PrimaryKeyQueryTableModel(com.talbero.framework.portal.query.DataQuery a0, com.talbero.framework.metafields.MetafieldIdList a1, com.talbero.framework.metafields.MetafieldIdList a2, com.talbero.framework.presentation.table.ITableDefinition a3) {
        }

    public void setMandatoryQueryFields(com.talbero.framework.metafields.MetafieldIdList a0) {}

    public void sortSecondColumn(com.talbero.framework.metafields.Metafield a0, boolean a1) {}
}
