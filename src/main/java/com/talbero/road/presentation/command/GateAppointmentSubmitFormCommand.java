/*
 * Replaces the default gate appointment form submit with one CRUD operation sent through the
 * "rodApptSubmitGateAppointment" business request. A null key means create and any other key means
 * update of that record. The response is returned as is.
 */
package com.talbero.road.presentation.command;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.road.RoadApptsField;

import java.io.Serializable;

/**
 * GateAppointmentSubmitFormCommand is a sub class of SubmitFormCommand.
 * This class is used to call the special portal method for Gate Appointment.
 */
public class GateAppointmentSubmitFormCommand extends SubmitFormCommand {
    /**
     * {@inheritDoc}
     */
    @Override
    public BizResponse submit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
        BizRequest req = new BizRequest(FrameworkPresentationUtils.getUserContext());

        if (inEntityGkey == null) {
            // 1 = create
            CrudOperation crud = new CrudOperation(null, 1, "GateAppointment", inOutFieldChanges, null);
            req.addCrudOperation(crud);
        } else {
            // 2 = update
            CrudOperation crud = new CrudOperation(null, 2, "GateAppointment", inOutFieldChanges, new Object[]{inEntityGkey});
            // Only the update path also sends the key as the GAPPT_GKEY request parameter, besides
            // naming it in the CRUD operation.
            req.setParameter(RoadApptsField.GAPPT_GKEY.getFieldId(), inEntityGkey);
            req.addCrudOperation(crud);
        }
        // The response is returned unchanged, so any errors in it are left for the caller to
        // handle.
        return CrudDelegate.executeBizRequest(req, "rodApptSubmitGateAppointment");
    }
}
