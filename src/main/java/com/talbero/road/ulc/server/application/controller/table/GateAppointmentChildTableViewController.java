/*
 * Child table of gate appointments linked to one truck visit appointment, which is the master row.
 * Create and delete are reworked here. Create opens a form whose view factory knows the master
 * key, and it submits through a named business request that links the new appointment to the
 * master. Delete keeps the standard delete form but uses a custom submitter that sends a
 * disassociate request for the selected gate appointments. Both paths build a
 * TruckVisitAppointment crud operation and pass the master key as a request parameter.
 */
package com.talbero.road.ulc.server.application.controller.table;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformChildTableViewController;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.command.DeleteFormDataCommand;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.command.ShowDeleteFormCommand;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.controller.form.ICreateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowCreateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.widget.DefaultVariformChildTableViewController;
import com.talbero.framework.ulc.server.application.controller.table.TableLocation;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.road.RoadApptsBizMetafield;
import com.talbero.road.RoadApptsField;
import com.ulcjava.base.application.ULCRootPane;

import java.io.Serializable;

public class GateAppointmentChildTableViewController extends ArgoDefaultVariformChildTableViewController {


  public GateAppointmentChildTableViewController() {
    // Table and form variform ids are fixed, and the master link is the truck visit appointment
    // field.
    super( "APT_TABLE_TRUCK_VISIT_ASSOCIATED_GATE_APPOINTMENTS", "APT_FORM_TRUCK_VISIT_ASSOCIATED_GATE_APPOINTMENT", RoadApptsField.GAPPT_TRUCK_VISIT_APPOINTMENT );
  }

  protected void configureTableView(IMetafieldTableView inTableView) {
    super.configureTableView( inTableView );
    // The inspect action is registered at the context menu, drop-down button pane and double-click
    // locations chained here.
    TableLocation tableLocations = new TableLocation.TableLocationList()
        .add( TableLocation.CONTEXT_MENU )
        .add( TableLocation.DROP_DOWN_BUTTON_PANE )
        .add( TableLocation.DOUBLE_CLICK );
    addRegisteredActionElement(ArgoUserActions.ROD_INSPECT_GATE_APPOINTMENT, tableLocations);
  }
  protected IEntityCommand createCreateCommand(final String inFormId, IMetafieldTableView inTableView) {
    return new ShowCreateFormCommand( inFormId ) {

      protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
        // The view factory receives the master primary key when the form is created, tying the new
        // form to the current truck visit appointment.
        return new TruckVisitAssociateAppointmentFormViewFactory( inForm, inFormAction, GateAppointmentChildTableViewController.this.getMasterPrimaryKey() );
      }

      protected ICreateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
        return new DefaultVariformChildTableViewController.ParentAwareCreateFormDataCommand( GateAppointmentChildTableViewController.this, inMetafieldFormView, inFormWindow ){
          // The submission is overridden so changes go to a named business request instead of the
          // default create. The form's field changes ride inside a TruckVisitAppointment crud
          // operation, and the master key travels as the truck visit appointment key parameter.
          protected BizResponse submitChanges(String inEntityName, FieldChanges inFieldChanges) {
            BizRequest req = new BizRequest( GateAppointmentChildTableViewController.this.getUserContext() );
            CrudOperation crud = new CrudOperation( null, 1, "TruckVisitAppointment", inFieldChanges, null );
            req.addCrudOperation( crud );
            req.setParameter( RoadApptsField.TVAPPT_GKEY.getFieldId(), GateAppointmentChildTableViewController.this.getMasterPrimaryKey() );
            return CrudDelegate.executeBizRequest( req, "rodApptSubmitTruckVisitAssociatedAppt" );
          }
        };
      }
    };
  }

  protected IEntityCommand createDeleteCommand(final String inFormId,
                                               IMetafieldTableView inTableView) {
    // Keeps the standard delete form command but sets its data command's submitter to the
    // disassociating one below.
    ShowDeleteFormCommand command = new ShowDeleteFormCommand( inFormId );
    DeleteFormDataCommand deleteFormDataCommand = new DeleteFormDataCommand();
    deleteFormDataCommand.setSubmitter( new GapptDisassociate());
    command.setDeleteCommand( deleteFormDataCommand );
    return command;


  }
  /**
   * A non-static inner class, so it can read the enclosing controller's user context and master
   * primary key at submit time.
   */
  private class GapptDisassociate implements DeleteFormDataCommand.IDeleteSubmitter {
     public BizResponse[] submit(String inEntityName, Serializable[] inPrimaryKeys) {

      BizRequest request = new BizRequest( getUserContext() );
       request.setParameter( RoadApptsField.TVAPPT_GKEY.getFieldId(), getMasterPrimaryKey() );

      FieldChanges fcs = new FieldChanges();
      // All selected primary keys go as one field change on the gate appointment field, so
      // deleting several rows becomes a single request.
      fcs.setFieldChange(RoadApptsBizMetafield.TVAPPT_GATE_APPOINTMENT, inPrimaryKeys);
      CrudOperation crud = new CrudOperation(null, 2, "TruckVisitAppointment", fcs, null);
      request.addCrudOperation(crud);

      // Returns a one-element array holding the single response for the whole batch of keys.
      return new BizResponse[] { CrudDelegate.executeBizRequest(request, "rodApptDisassociateGateAppts")};
    }

  }
}
