/*
 * Shows the cargo damages of one truck transaction as a child table whose controller is found by
 * name rather than built here.
 */
package com.talbero.road.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.view.component.AbstractChildTableViewInspectorPanel;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.road.RoadPropertyKeys;

import java.io.Serializable;

public class TranCargoDamagesInspectorPanel extends AbstractChildTableViewInspectorPanel {

    public TranCargoDamagesInspectorPanel(Serializable inTranGkey) {
        // lookupChildTableViewController is called inside the super(...) argument list, so it must
        // be static, because no instance method can run before the superclass constructor.
        super(inTranGkey, null, lookupChildTableViewController("tranCargoDamagesChildTableViewController"));
    }

    public String getInspectorName() {
        return ViewHelper.getTranslation(RoadPropertyKeys.LABEL_CARGO_DAMAGE);
    }
}
