/*
 * Builds the query for a table of placards belonging to an archived truck transaction, filtering
 * by the original transaction gkey stored on the archive record. It checks that a parent command
 * and its inspector exist, but reads the archive gkey from the source form controller.
 */
package com.talbero.road.presentation;

import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.NullDataQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.presentation.ui.inspector.ICarinaInspectorController;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.road.RoadArchiveField;

import java.io.Serializable;

public class ArchiveTranPlacardsUiTableManager extends DefaultSharedUiTableManager {

    @Override
    public DataQuery createQuery() {

        VariformUiCommand parent = (VariformUiCommand) getAttribute("parent");
        // Without a parent command or its inspector controller, a NullDataQuery is returned so no
        // rows load.
        if (parent == null) {
            return NullDataQuery.create();
        }

        final ICarinaInspectorController inspector = (ICarinaInspectorController) parent.getAttribute("controller");
        if (inspector == null) {
            return NullDataQuery.create();
        }
        // Although the inspector is checked, the gkey is read from the "sourceFormController"
        // attribute, so that attribute must also be set.
        final IFormController formController = (IFormController) getAttribute("sourceFormController");
        final Serializable arTranGkey = formController.getEntityGkey();
        final Serializable arTranOriginalGkey = (Serializable) FrameworkPresentationUtils.getEntityFieldValue("ArchiveTruckTransaction",
            arTranGkey, RoadArchiveField.AR_TRAN_ORIGINAL_GKEY);
        DomainQuery dq = (DomainQuery) super.createQuery();
        // Placards store the original transaction gkey, so the mapped value is matched here, not
        // the archive gkey.
        return dq.addDqPredicate(PredicateFactory.eq(RoadArchiveField.AR_TRANPLACARD_TRAN_ORIGINAL_GKEY, arTranOriginalGkey));
    }

}
