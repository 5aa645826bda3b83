/*
 * Builds the query for a table of archived hazard items belonging to one archived truck
 * transaction. The archived transaction gkey from the source form controller is first mapped to
 * the original transaction gkey. This is needed because archived hazards record their owner by the
 * entity name "TruckTransaction" and the original gkey, not by the archive record.
 */
package com.talbero.road.presentation;

import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.road.RoadArchiveField;

import java.io.Serializable;

public class ArchiveTranHazUiTableManager extends DefaultSharedUiTableManager {
    private Serializable _tranGkey;

    @Override
    public DataQuery createQuery() {
        // Requires the "sourceFormController" attribute to hold an IFormController whose entity is
        // an ArchiveTruckTransaction.
        final IFormController formController = (IFormController) getAttribute("sourceFormController");
        final Serializable arTranGkey = formController.getEntityGkey();
        final Serializable arTranOriginalGkey = (Serializable) FrameworkPresentationUtils.getEntityFieldValue("ArchiveTruckTransaction",
            arTranGkey, RoadArchiveField.AR_TRAN_ORIGINAL_GKEY);
        DomainQuery dq = (DomainQuery) super.createQuery();
        // The subquery selects the gkeys of ArchiveHazards owned by that original transaction. The
        // base query then keeps only rows whose hazards reference is in that set.
        DomainQuery hzrdsDq = QueryUtils.createDomainQuery("ArchiveHazards").addDqField(
                                                  InventoryArchiveField.AR_HZRD_GKEY).addDqPredicate(
                                                  PredicateFactory.eq(InventoryArchiveField.AR_HZRD_OWNER_ENTITY_NAME, "TruckTransaction")).addDqPredicate(
                                                  PredicateFactory.eq(InventoryArchiveField.AR_HZRD_OWNER_ENTITY_GKEY, arTranOriginalGkey));
        return dq.addDqPredicate(PredicateFactory.subQueryIn(hzrdsDq, InventoryArchiveField.AR_HZRDI_HAZARDS));
    }

}
