/*
 * Limits the transaction hazards table to items of the hazards record linked to the current truck
 * transaction. createQuery reads that record's gkey from the transaction's field values and adds
 * it as an equality filter on the inherited query.
 */
package com.talbero.road.presentation.view;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryField;
import com.talbero.road.RoadField;
import com.talbero.road.business.api.RoadCompoundField;

import java.io.Serializable;

/**
 * Table Manager for Hazards on the Transaction Edit Form
 */

public class TranHazardousCargoUiTableManager extends TruckTransactionSharedUiTableManager {

    @Override
    public DataQuery createQuery() {
        ValueHolder currentValues = fetchValues();
        Serializable hazardsGkey = (Serializable) currentValues.getFieldValue(RoadCompoundField.TRAN_HZRD_GKEY);
        DomainQuery query = (DomainQuery) super.createQuery();
        query.addDqPredicate(PredicateFactory.eq(InventoryField.HZRDI_HAZARDS, hazardsGkey));
        return query;
    }

    private ValueHolder fetchValues() {
        // createQuery reads only the hazards gkey; the other fields are fetched in the same call.
        MetafieldIdList fields = new MetafieldIdList();
        fields.add(RoadField.TRAN_COMMODITY_CODE);
        fields.add(RoadField.TRAN_COMMODITY_DESCRIPTION);
        fields.add(RoadField.TRAN_IS_HAZARD);
        fields.add(RoadField.TRAN_CTR_FREIGHT_KIND);
        fields.add(RoadField.TRAN_HAZ);
        fields.add(RoadCompoundField.TRAN_HZRD_GKEY);
        return FrameworkPresentationUtils.getEntityFieldValues("TruckTransaction", getBaseEntityGkey(), fields, true);
    }
}
