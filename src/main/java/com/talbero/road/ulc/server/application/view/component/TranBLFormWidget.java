/*
 * Shows the bills of lading for a unit facility visit as a read-only table inside a form. The
 * table controller is taken from an inspector panel built with a null visit key. The widget's
 * value is that controller's master primary key, so setting the value repoints the table at
 * another visit and reading it returns the key currently shown.
 */
package com.talbero.road.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.view.component.AbstractChildTableViewInspectorPanel;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.ulc.server.application.controller.table.UnitBillOfLadingChildTableViewController;

import java.io.Serializable;

public class TranBLFormWidget extends AbstractReadOnlyTableFormWidget {

    public TranBLFormWidget(FieldUsage inFieldUsage) {
        // The panel is built only to obtain its child table controller; the cast assumes that
        // controller is the UnitBillOfLadingChildTableViewController passed in
        // UnitBillOfLadingInspectorPanel's constructor.
        super(inFieldUsage, (UnitBillOfLadingChildTableViewController) (new UnitBillOfLadingInspectorPanel(null)).getChildTableViewController());
    }

    protected Object internalGetValue() throws BizViolation {
        return getTableViewController().getMasterPrimaryKey();
    }

    /**
     * A null or non-Serializable value clears the master key to null instead of raising an error.
     */
    protected void internalSetValue(Object inValue) throws BizViolation {
        Serializable ufvGkey = null;
        if (inValue != null && inValue instanceof Serializable) {
            ufvGkey = (Serializable) inValue;
        }
        getTableViewController().setMasterPrimaryKey(ufvGkey);
    }

    private static class UnitBillOfLadingInspectorPanel extends AbstractChildTableViewInspectorPanel {

        UnitBillOfLadingInspectorPanel(Serializable inUnitFacilityVisitGkey) {
            super(inUnitFacilityVisitGkey, null, new UnitBillOfLadingChildTableViewController("INV129", (String)null));
        }

        public String getInspectorName() {
            return ViewHelper.getTranslation(InventoryPropertyKeys.INSPECTOR_BILL_OF_LADING);
        }
    }
}
