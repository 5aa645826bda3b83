/*
 * Finds the gate appointment gkeys whose events will be recorded. It passes them to
 * RecordEventFormController as baseEntityName "GateAppointment" and baseEntityGkey before the base
 * configure runs.
 */
package com.talbero.road.presentation.controller;

import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.util.attributes.IAttributeHolder;
import com.talbero.services.presentation.controller.RecordEventFormController;

import java.io.Serializable;
import java.util.List;

public class GateAppointmentRecordEventFormController extends RecordEventFormController {
    
    @Override
    public void configure() {
        List<Serializable> gapptGkeys = (List<Serializable>) getAttribute("source");
        // The gkeys come from this form's own "source" attribute, then from the parent command's
        // "source", then from the grandparent command's "source". Each fallback is tried only
        // while the list is null, empty or starts with null. For example, an empty own source and
        // a parent holder whose parent is a VariformUiCommand means the grandparent's source is
        // used.
        if (gapptGkeys == null || gapptGkeys.isEmpty() || gapptGkeys.get(0) == null) {
            Object parent = getAttribute("parent");
            if (parent instanceof VariformUiCommand) {
                    VariformUiCommand parentCmd = (VariformUiCommand) parent;
                    gapptGkeys =  (List<Serializable>) parentCmd.getAttribute("source");
            }
            if (gapptGkeys == null || gapptGkeys.isEmpty() || gapptGkeys.get(0) == null) {
                if (parent instanceof IAttributeHolder) {
                      Object parentParent = ((IAttributeHolder) parent).getAttribute("parent");
                      if (parentParent instanceof VariformUiCommand) {
                            VariformUiCommand parentCmd = (VariformUiCommand) parentParent;
                             gapptGkeys =  (List<Serializable>) parentCmd.getAttribute("source");
                      }
                }
            }
        }
        setAttribute("baseEntityName", "GateAppointment");
        // baseEntityGkey is left unset only when every lookup returns null. A non-null empty list
        // becomes an empty array.
        if (gapptGkeys != null) {
            setAttribute("baseEntityGkey", gapptGkeys.toArray(new Serializable[gapptGkeys.size()]));
        }
        super.configure();
    }
}
