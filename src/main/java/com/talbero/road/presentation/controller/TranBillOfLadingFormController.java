/*
 * Shows a transaction's bills of lading without a query. fetchCurrentValues ignores the key and
 * wraps whatever the caller stored under "formOriginalValues" into a new ValueObject under the
 * bill of lading table field. configureLaunchButton disables the open button for an empty value.
 * For a non-empty value it enables the button only when the user is granted VIEW for "INV129".
 */
package com.talbero.road.presentation.controller;

import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.IVariformBackedButtonWidget;
import com.talbero.framework.presentation.ui.ValueHolderFormController;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.road.web.RoadGuiMetafield;

import java.io.Serializable;

public class TranBillOfLadingFormController extends ValueHolderFormController {

    public ValueHolder fetchCurrentValues(Serializable inEntityGkey) throws BizViolation {
        ValueObject vh = new ValueObject("");
        // The passed key is not used; the values come only from the form attribute, which may be
        // null.
        Serializable bols = (Serializable) getAttribute("formOriginalValues");

        vh.setFieldValue(RoadGuiMetafield.TRAN_UNIT_FACILITY_VISIT_BILL_OF_LADING_TABLE, bols);

        return vh;
    }



    public void configureLaunchButton(Object inCurrentWidgetValue, CarinaButton inOpenButton, IVariformBackedButtonWidget inWidget) {
        super.configureLaunchButton(inCurrentWidgetValue, inOpenButton, inWidget);

        if (inCurrentWidgetValue == null) {
            inOpenButton.setEnabled(false);
        } else {
            boolean canEnable = FrameworkPresentationUtils.isGrantedBySecurity(FrameworkUserActions.VIEW, "INV129");
            // When permission is not granted, the button keeps whatever state the superclass set.
            if (canEnable) {
                inOpenButton.setEnabled(true);
            }
        }
    }

}
