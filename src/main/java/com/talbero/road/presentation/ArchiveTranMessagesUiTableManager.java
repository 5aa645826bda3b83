/*
 * Builds the query for a table of document messages belonging to an archived truck transaction.
 * The messages are filtered by the original transaction gkey that the archive record stores. The
 * archive gkey comes from the inspector controller attached to the table's parent command.
 */
package com.talbero.road.presentation;

import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.NullDataQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.inspector.ICarinaInspectorController;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.road.RoadArchiveField;

import java.io.Serializable;

public class ArchiveTranMessagesUiTableManager extends DefaultSharedUiTableManager {

    @Override
    public DataQuery createQuery() {
        VariformUiCommand parent = (VariformUiCommand) getAttribute("parent");
        // Without a parent command or its inspector controller there is no transaction to filter
        // on, so a NullDataQuery is returned instead of the unfiltered base query.
        if (parent == null) {
            return NullDataQuery.create();
        }

        final ICarinaInspectorController inspector = (ICarinaInspectorController) parent.getAttribute("controller");
        if (inspector == null) {
            return NullDataQuery.create();
        }
        // Only the inspector's key for the ArchiveTruckTransaction entity is taken, and it is then
        // mapped to the original transaction gkey.
        final Serializable arTranGkey = inspector.getPrimaryKeyBelongingToEntity("ArchiveTruckTransaction");
        final Serializable arTranOriginalGkey = (Serializable) FrameworkPresentationUtils.getEntityFieldValue("ArchiveTruckTransaction",arTranGkey, RoadArchiveField.AR_TRAN_ORIGINAL_GKEY);
        DomainQuery dq = (DomainQuery) super.createQuery();
        return dq.addDqPredicate(PredicateFactory.eq(RoadArchiveField.AR_DOCMSG_AR_TRANSACTION_ORIGINAL_GKEY, arTranOriginalGkey));
    }
}
