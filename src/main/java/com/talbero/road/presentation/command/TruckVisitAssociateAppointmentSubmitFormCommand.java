/*
 * Submits an appointment associated with a truck visit appointment. The parent appointment gkey is
 * taken from the form controller. A CRUD operation with code 1 and no keys carries the field
 * changes, and both go out in the rodApptSubmitTruckVisitAssociatedAppt business request.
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
import com.talbero.road.presentation.controller.TruckVisitAssociateAppointmentFormController;

import java.io.Serializable;

public class TruckVisitAssociateAppointmentSubmitFormCommand extends SubmitFormCommand {
  @Override
  public BizResponse submit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
    BizRequest req = new BizRequest(FrameworkPresentationUtils.getUserContext());
    Serializable truckVisitApptGkey = (Serializable) getFormController().getAttribute("masterRefFieldValue");
    // Falls back to the controller's tvappt gkey only when the masterRefFieldValue attribute is
    // null and the controller is the associate-appointment type. Otherwise the gkey stays null and
    // is sent as null below.
    if (truckVisitApptGkey == null && getFormController() instanceof TruckVisitAssociateAppointmentFormController) {
      TruckVisitAssociateAppointmentFormController tvaController = (TruckVisitAssociateAppointmentFormController)getFormController();
      truckVisitApptGkey = tvaController.getTvapptGkey();
    }
    CrudOperation crud = new CrudOperation(null, 1, "TruckVisitAppointment", inOutFieldChanges, null);
    req.addCrudOperation(crud);
    req.setParameter(RoadApptsField.TVAPPT_GKEY.getFieldId(), truckVisitApptGkey);
    return CrudDelegate.executeBizRequest(req, "rodApptSubmitTruckVisitAssociatedAppt");
  }
}
