/*
 * Submits the truck visit appointment form through the rodApptSubmitTruckVisitAppointment business
 * request. It builds one CRUD operation whose arguments depend on whether the form is in UPDATE or
 * CREATE mode.
 */
package com.talbero.road.presentation.command;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.road.RoadApptsField;

import java.io.Serializable;

public class TruckVisitAppointmentSubmitFormCommand extends SubmitFormCommand{
  @Override
  public BizResponse submit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
    BizRequest req = new BizRequest(FrameworkPresentationUtils.getUserContext());
    CrudOperation crud = null;
    if (FormAction.UPDATE.equals(getFormController().getFormAction())) {
      // The UPDATE branch passes operation code 2 with the form's gkey as the single key. It also
      // sends that gkey as the TVAPPT_GKEY parameter.
      crud = new CrudOperation(null, 2, "TruckVisitAppointment", inOutFieldChanges, new Object[]{inEntityGkey});
      req.setParameter(RoadApptsField.TVAPPT_GKEY.getFieldId(), inEntityGkey);
    } else if (FormAction.CREATE.equals(getFormController().getFormAction())) {
      // The CREATE branch passes code 1 with no keys and sets no gkey parameter.
      crud = new CrudOperation(null, 1, "TruckVisitAppointment", inOutFieldChanges, null);
    }
    req.addCrudOperation(crud);
    return CrudDelegate.executeBizRequest(req, "rodApptSubmitTruckVisitAppointment");
  }
}
