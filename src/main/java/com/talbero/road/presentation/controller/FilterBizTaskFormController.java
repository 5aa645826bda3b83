/*
 * Chooses the saved filter a gate biz task uses. configure points the saved-queries LOV at the
 * current user's saved queries for the entity named by the table manager, with no extra entry. On
 * save, the chosen filter id and the entity name go to the
 * "rodCheckDuplicateSavedFilterAgainstGivenFilterId" request. An error response is shown and the
 * form stays open; otherwise the filter key and id are stored in the manager, the table is
 * refreshed and the form closes. afterValuesAssigned loads the row's current filter key into the
 * widget.
 */
package com.talbero.road.presentation.controller;

import com.talbero.framework.metafields.LovExtraEntry;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.entity.EntityId;
import com.talbero.framework.metafields.entity.EntityIdFactory;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.lovs.factory.FrameworkLovFactory;
import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaEventListener;
import com.talbero.framework.query.presentation.QueryLovFactory;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.presentation.view.GateBizTasksSharedUiTableManager;

import java.io.Serializable;

/**
 * Selects the saved filter used by the selected gate business task.
 */
public class FilterBizTaskFormController extends DefaultGateBizTaskFormController {
    @Override
    public void configure() {
        super.configure();
        ICarinaLovWidget filtersWidget = (ICarinaLovWidget) getFormWidget(FrameworkGuiMetafield.USER_SAVED_QUERIES);
        if(filtersWidget != null){
            GateBizTasksSharedUiTableManager parentTableManager = getParentTableManager();
            // The entity comes from the manager's filter entity id; if valueOf yields null,
            // fetchLovKey returns an empty LOV.
            EntityId entityId = EntityIdFactory.valueOf(parentTableManager.getFilterEntityId());
            filtersWidget.setLovExtraEntry(LovExtraEntry.EXTRA_ENTRY_NONE);
            filtersWidget.setLovKey(fetchLovKey(entityId));
        }
    }

    protected void addSaveButtonListener(final CarinaButton inSaveButton) {
        // The manager is captured once, when the listener is added, while the entity id is
        // resolved again on every click.
        final GateBizTasksSharedUiTableManager parentTableManager = getParentTableManager();
        inSaveButton.addListener(new AbstractCarinaEventListener() {
            protected void safeActionPerformed(final CarinaUIEvent inCarinaUIEvent) {
                EntityId entityId = EntityIdFactory.valueOf(parentTableManager.getFilterEntityId());
                ICarinaLovWidget filtersWidget = (ICarinaLovWidget) getFormWidget(FrameworkGuiMetafield.USER_SAVED_QUERIES);
                if(filtersWidget != null){
                    // The filter key is the LOV value cast to Long; the filter id is the widget's
                    // displayed text, and the duplicate check receives that id.
                    Long filterGkey = (Long) filtersWidget.getValue();
                    String filterId = filtersWidget.getUiValue();
                    BizRequest req = new BizRequest(FrameworkPresentationUtils.getUserContext());
                    req.setParameter(RoadBizMetafield.BIZTASK_FILTER_ID.getFieldId(),filterId);
                    req.setParameter(RoadBizMetafield.ENTITY_NAME.getFieldId(),entityId.getEntityName());
                    BizResponse response = CrudDelegate.executeBizRequest(req,"rodCheckDuplicateSavedFilterAgainstGivenFilterId");
                    // On error, the response messages appear under the duplicate-filter title and
                    // nothing is stored in the manager.
                    if(response.hasError()){
                        FrameworkPresentationUtils.displayMessagesIfNeeded(response,MessageLevel.SEVERE,null, RoadPropertyKeys.DUPLICATE_FILTER_ID_FOUND_TITLE);
                    }else {
                        parentTableManager.setFilter(filterGkey, filterId);
                        parentTableManager.getTableController().refresh();
                        hideFormController();
                    }
                }

            }
        });
    }

    @Override
    protected void afterValuesAssigned() {
        ICarinaWidget transactionFilterWidget = getFormWidget(FrameworkGuiMetafield.USER_SAVED_QUERIES);
        if (transactionFilterWidget != null) {
            // Unwraps the stored filter the same way as the failure action: either a ValueObject
            // holding the key under BIZTASK_FILTER, or the key itself.
            Object task = _valueObject.getFieldValue(RoadField.BIZTASK_FILTER);
            Serializable trkactGkey = null;
            if (task instanceof ValueObject) {
                trkactGkey = (Serializable) ((ValueObject) task).getFieldValue(RoadField.BIZTASK_FILTER);
            } else if (task instanceof Serializable) {
                trkactGkey = (Serializable) task;
            }

            transactionFilterWidget.setValue(trkactGkey);
        }
    }

    /**
     * Builds an entity-aware metafield id from the entity and the saved-queries field, then wraps
     * it in the LOV key for the user's saved queries; a null entity gives the EMPTY LOV key.
     */
    private static LovKey fetchLovKey(EntityId inEntityId) {
        if (inEntityId == null){
            return FrameworkLovFactory.EMPTY;
        }
        MetafieldId entityAwareMetafieldId = MetafieldIdFactory.getEntityAwareMetafieldId(inEntityId,
                FrameworkGuiMetafield.USER_SAVED_QUERIES);
        return LovKeyFactory.valueOf(QueryLovFactory.SAVED_QUERY_FOR_USER.getKey(), entityAwareMetafieldId);
    }
}
