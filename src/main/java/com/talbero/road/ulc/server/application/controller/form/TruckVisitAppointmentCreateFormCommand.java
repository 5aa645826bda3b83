/*
 * Shows the creation form for a truck visit appointment and, when built with gate appointment
 * keys, ties the new appointment to those gate appointments. Before the form opens, show checks
 * each key: a gate appointment already linked to a truck visit appointment, or in the USED state,
 * blocks the form and shows an error instead. On submit, the keys are added to the entered field
 * changes and sent as one crud operation through a named business request. On success, an
 * information dialog shows the returned appointment number and the form window is hidden. The one
 * stored key array is read by the view factory, the association check and the submit step.
 */
package com.talbero.road.ulc.server.application.controller.form;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.controller.form.CreateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.ICreateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowCreateFormCommand;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.message.MessageType;
import com.talbero.framework.ulc.server.application.view.message.OptionDialog;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.RoadApptsBizMetafield;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.ulc.server.application.appointment.controller.table.TruckVisitAppointmentFormViewFactory;
import com.ulcjava.base.application.ULCRootPane;
import com.ulcjava.base.application.ULCWindow;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public class TruckVisitAppointmentCreateFormCommand extends ShowCreateFormCommand {

  /**
   * Stays null when the one-argument constructor is used; in that case the association check
   * passes and the submitted field change carries a null value.
   */
  private Serializable[] _gateApptGkeys;

  public TruckVisitAppointmentCreateFormCommand(String inFormId) {
    super(inFormId);
  }

  /**
   * The array is stored as given, not copied, so later changes by the caller to its elements are
   * seen by the check and the submit.
   */
  public TruckVisitAppointmentCreateFormCommand(String inFormId, final Serializable[] inGateApptGkeys) {
    super(inFormId);
    _gateApptGkeys = inGateApptGkeys;
  }

  /**
   * Returns an associated view factory.
   *
   * @param inForm          the form to be constructed.
   * @param inAction        the form's action.
   * @return form view factory
   */
  @Override
  protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inAction) {
    // Hands the same gate appointment keys to the view factory.
    return new TruckVisitAppointmentFormViewFactory(inForm, inAction, _gateApptGkeys);
  }

  @Override
  protected CreateFormDataCommand.ICreateListener createListener(IMetafieldFormView inMetafieldFormView) {
    return new CreateFormExecutionListener(inMetafieldFormView) {
      @Override
      public void createSuccessful(CreateFormDataCommand inSource, BizResponse inResponse) {

        // Base success handling runs before the dialog is shown and the window is hidden.
        super.createSuccessful(inSource, inResponse);
        // Formatted with String.valueOf, so a null return value is shown as the text "null".
        Serializable tvapptNbr = inResponse.getReturnValue();
        MessageTranslator translator = TruckVisitAppointmentCreateFormCommand.this.getRequestContext().getMessageTranslator();
        String message = translator.getMessage(RoadApptsPropertyKeys.INFO_TV_APPOINTMENT_ID, new Object[]{String.valueOf(tvapptNbr)});
        String title = translator.getMessage(RoadApptsPropertyKeys.LABEL_TVAPPT_CREATED);
        OptionDialog.showMessage(message, title, ButtonTypes.OK, MessageType.INFORMATION_MESSAGE, null);

        // The window is hidden only after the information dialog call returns.
        ULCWindow window = inSource.getFormWindow();
        window.setVisible(false);
      }
    };
  }

  @Override
  protected ICreateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
    return new CreateFormDataCommand(inMetafieldFormView, inFormWindow) {

      // Takes the field changes from the form and adds the gate appointment keys under the truck
      // visit appointment's gate appointment metafield.
      protected FieldChanges getFieldChanges() throws BizViolation {
        FieldChanges changes = super.getFieldChanges();
        changes.setFieldChange(RoadApptsBizMetafield.TVAPPT_GATE_APPOINTMENT, _gateApptGkeys);
        return changes;
      }

      @Override
      protected BizResponse submitChanges(String inEntityName, FieldChanges inFieldChanges) {

        BizRequest req = new BizRequest(TruckVisitAppointmentCreateFormCommand.this.getUserContext());
        // The operation is built with operation code 1, the entity name and the changes, and no
        // primary keys are passed.
        CrudOperation crud = new CrudOperation(null, 1, "TruckVisitAppointment", inFieldChanges, null);
        req.addCrudOperation(crud);
        // Goes through the named business request instead of the default create path of the base
        // command; the response is returned to the caller.
        return CrudDelegate.executeBizRequest(req, "rodApptSubmitTruckVisitAppointment");
      }
    };
  }

  /**
   * Shows a view for the given form and primary keys. If the form is modal,
   * then this method will block until the user closes the form.
   *
   * @param inForm        the form to be shown.
   * @param inPrimaryKeys an array of primary keys.
   */
  @Override
  protected void show(Form inForm, Serializable[] inPrimaryKeys)
  {
    // When the check fails, only the error dialog appears and the form is never shown.
    if(!isAssociationAllowed())
    {
      OptionDialog.showError(RoadApptsPropertyKeys.TRAN_APPOINTMENT_ALREADY_ASSOCIATED, null);
    }
    else
      super.show(inForm, inPrimaryKeys);
  }

  /**
   * Returns true when no keys were given; otherwise each key is checked with two separate entity
   * lookups and the loop stops at the first blocked one. Example: for keys [A, B], where A has no
   * linked appointment and is not USED, and B already has a linked appointment, A sets allowed to
   * true, B sets it to false, the loop breaks and the result is false. An empty array never enters
   * the loop, so it returns false.
   */
  private boolean isAssociationAllowed()
  {
    if(_gateApptGkeys != null)
    {
      boolean allowed = false;
      for(Serializable inPrimaryKey : _gateApptGkeys )
      {
        Serializable tva = (Serializable) ViewHelper.getEntityFieldValue("GateAppointment", inPrimaryKey, RoadApptsField.GAPPT_TRUCK_VISIT_APPOINTMENT);
        AppointmentStateEnum state = (AppointmentStateEnum)ViewHelper.getEntityFieldValue("GateAppointment", inPrimaryKey, RoadApptsField.GAPPT_STATE);
        allowed = tva == null && state != AppointmentStateEnum.USED;
        if(!allowed)
          break;
      }
      return allowed;
    }
    return true;
  }

  /**
   * Looks up the current request context on every call rather than caching it.
   */
  protected final UlcRequestContext getRequestContext() {
    return UlcRequestContextFactory.currentUlcRequestContext();
  }

  /**
   * Convenience method that returns the <code>UserContext</code> associated
   * with the current request.
   *
   * @return the <code>UserContext</code> associated with the current request.
   *
   */
  @Nullable
  protected final UserContext getUserContext() {
    // The request context is dereferenced directly; only the returned user context may be null.
    final UlcRequestContext requestContext = getRequestContext();
    return requestContext.getUserContext();
  }
}
