/*
 * Lists the archived placards of one truck transaction in the RODA009 table view. The controller's
 * query keeps only rows whose AR_TRANPLACARD_TRAN_ORIGINAL_GKEY equals the key given at
 * construction. getSecuredObject ties the inspector's secured object to the VIEW action on the
 * same RODA009 identifier.
 */
package com.talbero.road.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.view.component.AbstractTableViewInspectorPanel;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.security.SecurableActionElement;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.framework.ulc.server.application.controller.table.TableQueryFactory;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.inventory.ulc.server.application.controller.table.AbstractUnitTableViewController;
import com.talbero.road.RoadArchiveField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.security.authorization.securable.ISecurableObject;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ArchiveTranPlacardsInspectorPanel extends AbstractTableViewInspectorPanel {

    /**
     * Original gkey of the archived transaction, matched against the placards' transaction field;
     * it is read each time the query is built.
     */
    private Serializable _arTranOrginalGkey;

    public ArchiveTranPlacardsInspectorPanel(Serializable inTranOrginalGkey) {
        _arTranOrginalGkey = inTranOrginalGkey;
    }

    @Override
    protected ITableViewController createTableViewController() {
        ITableViewController controller = new AbstractUnitTableViewController("RODA009") {
            @Override
            protected DataQuery createQuery() {
                final TableQueryFactory tableQueryFactory = new TableQueryFactory();
                // The equality filter becomes part of the table's own domain query, so placards of
                // other transactions are never loaded.
                return tableQueryFactory.createDomainQuery(getTable(), getTableDefinition()).
                                         addDqPredicate(PredicateFactory.eq(RoadArchiveField.AR_TRANPLACARD_TRAN_ORIGINAL_GKEY, _arTranOrginalGkey));
            }
        };
        return controller;
    }

    @Nullable
    @Override
    public String getInspectorName() {
        return ViewHelper.getTranslation(RoadPropertyKeys.INSPECTOR_PLACARDS);
    }

    @NotNull
    @Override
    public ISecurableObject getSecuredObject() {
        // Shares the RODA009 identifier with the controller, keeping the checked permission and
        // the displayed table in step; change both together.
        return SecurableActionElement.valueOf(FrameworkUserActions.VIEW, "RODA009");
    }
}
