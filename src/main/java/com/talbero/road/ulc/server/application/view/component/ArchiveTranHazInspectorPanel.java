/*
 * Lists the hazardous cargo items of an archived truck transaction in a table view.
 * createTableViewController returns a controller for the INVA004 table whose query is restricted
 * by a subquery. The subquery selects the gkeys of ArchiveHazards records owned by entity name
 * TruckTransaction with owner gkey _tranGkey, and only table rows whose AR_HZRDI_HAZARDS value is
 * among them are kept.
 */
package com.talbero.road.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformTableViewController;
import com.talbero.argo.ulc.server.application.view.component.AbstractTableViewInspectorPanel;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.framework.ulc.server.application.controller.table.TableQueryFactory;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.orders.OrdersPropertyKeys;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public class ArchiveTranHazInspectorPanel extends AbstractTableViewInspectorPanel {
    /**
     * Key compared with the hazards owner gkey; ArchiveTranGoodsInspectorPanel passes the
     * transaction's original gkey here.
     */
    private Serializable _tranGkey;

    public ArchiveTranHazInspectorPanel(Serializable inTranGkey) {
        _tranGkey = inTranGkey;
    }

    @Override
    protected ITableViewController createTableViewController() {
        ITableViewController controller = new ArgoDefaultVariformTableViewController("INVA004") {
            @Override
            protected DataQuery createQuery() {
                final TableQueryFactory tableQueryFactory = new TableQueryFactory();
                // Example: if ArchiveHazards rows 11 and 12 are owned by TruckTransaction with
                // this key, the table shows only rows whose hazards reference is 11 or 12; with no
                // matching owner the subquery is empty and no rows appear.
                final DomainQuery hzrdsDq = QueryUtils.createDomainQuery("ArchiveHazards").
                    addDqField(InventoryArchiveField.AR_HZRD_GKEY).
                    addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_HZRD_OWNER_ENTITY_NAME, "TruckTransaction")).
                    addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_HZRD_OWNER_ENTITY_GKEY, _tranGkey));
                return tableQueryFactory.createDomainQuery(getTable(), getTableDefinition()).
                                addDqPredicate(PredicateFactory.subQueryIn(hzrdsDq, InventoryArchiveField.AR_HZRDI_HAZARDS));
            }
        };
        return controller;
    }

    @Nullable
    @Override
    public String getInspectorName() {
        return ViewHelper.getTranslation(OrdersPropertyKeys.HAZARDS);
    }
}
