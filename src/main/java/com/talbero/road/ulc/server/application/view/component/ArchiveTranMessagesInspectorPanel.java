/*
 * Lists the archived document messages of one truck transaction in the RODA007 table view. The
 * controller's query keeps only rows whose AR_DOCMSG_AR_TRANSACTION_ORIGINAL_GKEY equals the key
 * given at construction. getSecuredObject ties the inspector's secured object to the VIEW action
 * on the same RODA007 identifier.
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

public class ArchiveTranMessagesInspectorPanel extends AbstractTableViewInspectorPanel {

    /**
     * Original gkey of the archived transaction, matched against the messages'
     * original-transaction field; it is read each time the query is built.
     */
    private Serializable _arTranOrginalGkey;

    public ArchiveTranMessagesInspectorPanel(Serializable inTranOrginalGkey) {
        _arTranOrginalGkey = inTranOrginalGkey;
    }


    @Override
    protected ITableViewController createTableViewController() {
        ITableViewController controller = new AbstractUnitTableViewController("RODA007") {
            @Override
            protected DataQuery createQuery() {
                final TableQueryFactory tableQueryFactory = new TableQueryFactory();
                // The equality predicate is added to the query built from the table definition, so
                // messages of other transactions are excluded by the data query itself.
                return tableQueryFactory.createDomainQuery(getTable(), getTableDefinition()).
                                         addDqPredicate(PredicateFactory.eq(RoadArchiveField.AR_DOCMSG_AR_TRANSACTION_ORIGINAL_GKEY, _arTranOrginalGkey));
            }
        };
        return controller;
    }

    @Nullable
    @Override
    public String getInspectorName() {
        return ViewHelper.getTranslation(RoadPropertyKeys.INSPECTOR_MESSAGES);
    }

    @NotNull
    @Override
    public ISecurableObject getSecuredObject() {
        // Uses the same identifier as the controller, so the checked permission matches the table
        // shown; if one changes, the other must change with it.
        return SecurableActionElement.valueOf(FrameworkUserActions.VIEW, "RODA007");
    }
}
