/*
 * Serves a child table of gate appointments under a master record whose primary key comes from
 * getMasterPrimaryKey. Creating a row opens a form from
 * TruckVisitAssociateAppointmentFormViewFactory, which is given the master key. Its submit sends a
 * TruckVisitAppointment CrudOperation plus the TVAPPT_GKEY parameter as the request
 * "rodApptSubmitTruckVisitAssociatedAppt". Deleting first shows a prompt form, then sends all
 * selected keys in a single "rodApptDisassociateGateAppts" request built by disassociateGateAppts.
 * Both server requests read the master key when they run, not when the command is built.
 */
package com.talbero.road.ulc.server.application.controller.table;

import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformChildTableViewController;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.command.DeleteFormDataCommand;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.command.ShowDeleteFormCommand;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.controller.form.ICreateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowCreateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.widget.DefaultVariformChildTableViewController;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.road.RoadApptsBizMetafield;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadPropertyKeys;
import com.ulcjava.base.application.ULCRootPane;

import java.io.Serializable;

public class TvGateAppointmentChildTableViewController extends ArgoDefaultVariformChildTableViewController {
  /**
   * Both constructors only forward to the superclass; they differ in whether the master reference
   * field is given as a MetafieldId or as a String.
   */
  public TvGateAppointmentChildTableViewController(
          String inTableVariformId, String inFormVariformId,
          MetafieldId inMasterRefFieldId) {
    super(inTableVariformId, inFormVariformId, inMasterRefFieldId);
  }

  public TvGateAppointmentChildTableViewController(
          String inTableVariformId, String inFormVariformId, String inMasterRefFieldId) {
    super(inTableVariformId, inFormVariformId, inMasterRefFieldId);
  }

  /**
   * The anonymous ShowCreateFormCommand replaces two hooks: the form view factory, so the form
   * knows the master key, and the data command, so the submit goes to a named business request
   * instead of a plain create.
   */
  @Override
  protected IEntityCommand createCreateCommand(final String inFormId, IMetafieldTableView inTableView) {
    return new ShowCreateFormCommand(inFormId) {
      @Override
      protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
        return new TruckVisitAssociateAppointmentFormViewFactory(inForm,
                inFormAction,
                TvGateAppointmentChildTableViewController.this.getMasterPrimaryKey());
      }

      @Override
      protected ICreateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
        // The command is given this controller as its parent along with the form view and window;
        // only submitChanges is changed.
        return new DefaultVariformChildTableViewController.ParentAwareCreateFormDataCommand(TvGateAppointmentChildTableViewController.this, inMetafieldFormView, inFormWindow) {

          @Override
          protected BizResponse submitChanges(String inEntityName, FieldChanges inFieldChanges) {
            BizRequest req = new BizRequest(TvGateAppointmentChildTableViewController.this.getUserContext());
            CrudOperation crud = new CrudOperation(null, 1, "TruckVisitAppointment", inFieldChanges, null);
            req.addCrudOperation(crud);
            req.setParameter(RoadApptsField.TVAPPT_GKEY.getFieldId(), TvGateAppointmentChildTableViewController.this.getMasterPrimaryKey());
            return CrudDelegate.executeBizRequest(req, "rodApptSubmitTruckVisitAssociatedAppt");
          }
        };
      }
    };
  }


  /**
   * Builds a two-step delete: ShowDeleteFormCommand shows the prompt and title, then runs the
   * DeleteFormDataCommand, whose submitter calls disassociateGateAppts instead of deleting rows.
   */
  @Override
  protected IEntityCommand createDeleteCommand(String inFormId, IMetafieldTableView inTableView) {
    DeleteFormDataCommand.IDeleteSubmitter deleteSubmitter = new DeleteFormDataCommand.IDeleteSubmitter() {
      // All selected keys go into one request, so the result array always holds exactly one
      // response; selecting three rows gives one request carrying three keys and a one-element
      // array.
      public BizResponse[] submit(String inEntityName, Serializable[] inPrimaryKeys) {
        Serializable tvapptGkey = TvGateAppointmentChildTableViewController.this.getMasterPrimaryKey();
        UlcRequestContext ulcRequestContext = UlcRequestContextFactory.currentUlcRequestContext();
        UserContext userContext = ulcRequestContext.getUserContext();
        BizResponse[] responses = new BizResponse[1];
        responses[0] = disassociateGateAppts(userContext, inPrimaryKeys, tvapptGkey);
        return responses;
      }
    };
    DeleteFormDataCommand deleteCommand = new DeleteFormDataCommand();
    deleteCommand.setSubmitter(deleteSubmitter);
    // This message key is the one shown if the disassociate submit fails; the prompt and title set
    // below come from RoadPropertyKeys in the same way.
    deleteCommand.setDeleteFailedMessage(RoadPropertyKeys.DISASSOCIATE_GATE_APPOINTMENT_FAILED);

    ShowDeleteFormCommand showDeleteCommand = new ShowDeleteFormCommand(inFormId);
    showDeleteCommand.setDeleteCommand(deleteCommand);
    showDeleteCommand.setPromptMessage(RoadPropertyKeys.GATE__DISASSOCIATE_ALL_SELECTED_GATE_APPOINTMENTS);
    showDeleteCommand.setTitleMessage(RoadPropertyKeys.DISASSOCIATE_GATE_APPOINTMENT);
    return showDeleteCommand;
  }

  /**
   * The whole key array becomes the value of the TVAPPT_GATE_APPOINTMENT field change on a
   * TruckVisitAppointment CrudOperation, and the master key is passed separately as a request
   * parameter. An empty array is passed through unchanged.
   */
  private BizResponse disassociateGateAppts(UserContext inUserContext, Serializable[] inGateApptGkeys, Serializable inTvApptGkey) {
    BizRequest request = new BizRequest(inUserContext);
    request.setParameter(RoadApptsField.TVAPPT_GKEY.getFieldId(), inTvApptGkey);
    FieldChanges fcs = new FieldChanges();
    fcs.setFieldChange(RoadApptsBizMetafield.TVAPPT_GATE_APPOINTMENT, inGateApptGkeys);
    CrudOperation crud = new CrudOperation(null, 2, "TruckVisitAppointment", fcs, null);
    request.addCrudOperation(crud);
    return CrudDelegate.executeBizRequest(request, "rodApptDisassociateGateAppts");
  }
}
