/*
 * Runs inter facility transfers through the "rodInterFacilityTransfer" business operation and
 * handles the response. A failed request shows the collected messages in an error dialog. A
 * successful one builds a success message from the first result row. It then clears the truck
 * license and container fields and focuses the license field for the next entry. When the response
 * names no failed field, the truck license field is used for focus.
 */
package com.talbero.road.presentation.controller;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.presentation.command.DefaultShowUnitDigitSubmitFormCommand;
import com.talbero.inventory.presentation.controller.DefaultShowUnitDigitsFormController;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;

/**
 * This form controller is used to extend the functionality of
 * <code>DefaultShowUnitDigitsFormController</code> for Facility Transfer Form.
 */
public class InterFacilityTransferFormController extends DefaultShowUnitDigitsFormController {

    public ISubmitFormCommand getCreateUpdateDataCommand() {
        return new DefaultShowUnitDigitSubmitFormCommand(this, "rodInterFacilityTransfer") {
            @Override
            protected void handleResponse(BizResponse inOutBizResponse) {
                // The parent's handling runs first, before this form's own handling of the
                // response.
                super.handleResponse(inOutBizResponse);
                if (inOutBizResponse.hasRequestFailed()) {
                    MessageDialog.showMessageDialog(inOutBizResponse.getMessageCollector(),
                            RoadPropertyKeys.GATE__ERROR_COMPLETING_INTER_FACILITY_TRANSFER, RoadPropertyKeys.GATE__ERROR_COMPLETING_INTER_FACILITY_TRANSFER);
                } else {
                    QueryResult qr = inOutBizResponse.getQueryResult();
                    // Reads row 0 of the query result, so a successful response must return at
                    // least one row.
                    Object eqId = qr.getValue(0, RoadField.TRAN_CTR_NBR);
                    Object fcy = qr.getValue(0, RoadBizMetafield.FROM_FCY_ID);
                    // The container number and source facility fill the two parameters of the
                    // message; for example, container ABCD1234567 and facility F1 are put into the
                    // message text in that order.
                    Object[] parms = new Object[]{eqId, fcy};
                    setSuccessMsg(FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.UNIT_TRANSFERRED_FROM_FACILITY, parms));
                    // Clearing both fields and focusing the license field readies the form for the
                    // next truck without a reopen.
                    InterFacilityTransferFormController.this.assignField(RoadField.TVDTLS_TRUCK_LICENSE_NBR, null);
                    InterFacilityTransferFormController.this.assignField(RoadField.TRAN_CTR_NBR, null);
                    focusOnField(RoadField.TVDTLS_TRUCK_LICENSE_NBR);
                }
            }
        };
    }

    /**
     * Returns the failed field of the response, falling back to the truck license field
     * so that it can get the focus when the inter facility transfer fails.
     */
    @Override
    public MetafieldId extractFailedField(BizResponse inResponse) {
        MetafieldId field = super.extractFailedField(inResponse);
        if (field == null) {
            field = RoadField.TVDTLS_TRUCK_LICENSE_NBR;
        }
        return field;
    }
}
