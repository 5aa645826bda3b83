/*
 * Builds the table model for appointment time slots as a primary-key query model. The model
 * declines secondary sorting on the slot start date column and passes every other column to the
 * default handling. The query, the table definition, the field lists and the mandatory query
 * fields all come from the inherited controller.
 */
package com.talbero.road.ulc.server.application.appointment.controller.table;

import com.talbero.argo.ulc.server.application.controller.table.ArgoVariformUiCommandTableViewController;
import com.talbero.framework.metafields.Metafield;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.presentation.table.ITableDefinition;
import com.talbero.framework.ulc.server.application.model.table.AbstractMetafieldTableModel;
import com.talbero.framework.ulc.server.application.model.table.PrimaryKeyQueryTableModel;
import com.talbero.road.web.RoadApptsGuiMetafield;

import org.jetbrains.annotations.NotNull;

public class AppointmentTimeSlotTableViewController extends ArgoVariformUiCommandTableViewController {
    @Override
    protected AbstractMetafieldTableModel createTableModel() {
        DataQuery query = createQuery();
        ITableDefinition tableDefinition = getTableDefinition();

        MetafieldIdList viewableFields = getViewableTableFields();
        MetafieldIdList visibleFields = tableDefinition.getVisibleFields(getRequestContext());
        MetafieldIdList mandatoryQueryFields = tableDefinition.getMandatoryQueryFields(getRequestContext());

        boolean containsExpensiveField = containsExpensiveField();
        // When an expensive field is present, only the visible fields are loaded at first;
        // otherwise all viewable fields are loaded up front.
        MetafieldIdList initialFields = containsExpensiveField ? visibleFields : viewableFields;

        getCachingStrategyEnum();
        PrimaryKeyQueryTableModel tableModel = new PrimaryKeyQueryTableModel(query, viewableFields, initialFields, tableDefinition) {
            @Override
            public void sortSecondColumn(@NotNull Metafield inColumn, boolean inIsAscOrder) {
                // The match is made by metafield id, and any other column falls through to the
                // default secondary sort.
                if (RoadApptsGuiMetafield.ATSLOT_START_DATE.equals(inColumn.getMetafieldId())) {
                    // secondary sorting by the slot start date is skipped
                    return;
                }
                super.sortSecondColumn(inColumn, inIsAscOrder);
            }
        };

        // The mandatory query fields are set on the model after it is constructed and before it is
        // returned.
        tableModel.setMandatoryQueryFields(mandatoryQueryFields);
        return tableModel;
    }
}
