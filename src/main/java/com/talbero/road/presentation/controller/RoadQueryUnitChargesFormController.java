/*
 * Prepares the unit-charges query for a gate truck transaction instead of for a unit key.
 * fetchCurrentValues first reads the transaction's unit, trucking company and unit facility visit,
 * then loads the unit's fields, plus its line operator id, under the controller's entity name. It
 * then sets the invoice payee to the trucking company and the paid-thru day to the current date.
 * The result is stored as the controller's current values and returned.
 */
package com.talbero.road.presentation.controller;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.query.presentation.QueryUtils;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.InventoryCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.presentation.form.QueryUnitChargesFormController;
import com.talbero.road.RoadField;
import com.talbero.road.business.api.RoadCompoundField;

import java.io.Serializable;
import java.util.Date;

public class RoadQueryUnitChargesFormController extends QueryUnitChargesFormController {
    public ValueHolder fetchCurrentValues(Serializable inPrimaryKey) {
        // Figure out the unit for the gate transaction
        RequestContext context = PresentationContextUtils.getRequestContext();
        MetafieldIdList mfids = new MetafieldIdList();
        mfids.add(RoadField.TRAN_UNIT);
        mfids.add(RoadField.TRAN_TRUCKING_COMPANY);
        mfids.add(RoadCompoundField.TRAN_UFV);
        ValueObject vo = QueryUtils.retrieveValueObjectForEntity(context, "TruckTransaction", inPrimaryKey, mfids);
        assert vo != null;

        Long unitGkey = (Long) vo.getFieldValue(RoadField.TRAN_UNIT);
        // A transaction without a unit fails with a BizFailure naming the transaction key; a
        // missing trucking company is not checked and becomes a null payee.
        if (unitGkey == null) {
            throw BizFailure.create("No active unit visit found for transaction with gkey " + inPrimaryKey);
        }
        Long truckGkey = (Long) vo.getFieldValue(RoadField.TRAN_TRUCKING_COMPANY);

        // The unit facility visit key is stored on the controller through its setter before the
        // unit values are loaded.
        setUfvGkey((Long) vo.getFieldValue(RoadCompoundField.TRAN_UFV));

        String entityName = getEntityName();
        // the following fetches the values for the unit by its gkey
        MetafieldIdList metafieldIdList = getMetafieldsToFetch();
        // The line operator id is added to the fields the superclass asks to fetch for the unit.
        metafieldIdList.add(UnitField.UNIT_LINE_OPERATOR_ID);
        setCurrentValues(QueryUtils.retrieveValueObjectForEntity(context, entityName, unitGkey, metafieldIdList ));
        getCurrentValues().setFieldValue(InventoryBizMetafield.INVOICE_PAYEE, truckGkey);
        // The paid-thru day is the date and time of this call.
        getCurrentValues().setFieldValue(InventoryCompoundField.UNIT_PAID_THRU_DAY, new Date());

        return getCurrentValues();
    }

}
