package com.talbero.road.presentation.controller;

import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.util.attributes.IAttributeHolder;
import com.talbero.services.presentation.controller.RecordEventFormController;

import java.io.Serializable;
import java.util.List;

/**
 * To override Record Event form and set the Truck Visit Details GKey.
 */
public class TruckVisitRecordEventFormController extends RecordEventFormController {

    /**
     * Overriding the super class method to add Truck Visit Details GKey into attribute map which will be used while
     * creating record event.
     */
    @Override
    public void configure() {
        List<Serializable> tvdtlsGkeys = (List<Serializable>) getAttribute("source");
        // Only the first gkey is used. This form's own "source" takes precedence over the
        // grandparent command's.
        Serializable tvdtlsGkey = (tvdtlsGkeys != null && !tvdtlsGkeys.isEmpty()) ? tvdtlsGkeys.get(0) : null;

        // Falls back to the grandparent command's "source" when this form's own list is missing or
        // empty.
        if (tvdtlsGkey == null) {
            Object parent = getAttribute("parent");
            if (parent != null && parent instanceof IAttributeHolder) {
                Object parentParent = ((IAttributeHolder) parent).getAttribute("parent");
                if (parentParent instanceof VariformUiCommand) {
                    VariformUiCommand eventsCommand = (VariformUiCommand) parentParent;
                    tvdtlsGkeys = (List<Serializable>) eventsCommand.getAttribute("source");
                    tvdtlsGkey = (tvdtlsGkeys != null && !tvdtlsGkeys.isEmpty()) ? tvdtlsGkeys.get(0) : null;
                }
            }
        }

        setAttribute("baseEntityName", "TruckVisitDetails");
        // Always a one-element array. The element is null when neither lookup yields a gkey.
        setAttribute("baseEntityGkey", new Serializable[]{tvdtlsGkey});
        // The attributes are set before the base configuration runs, so it sees them.
        super.configure();
    }
}
