/*
 * Shows the update form for an existing truck visit appointment, using the same view factory as
 * creation but without gate appointment keys. After the base view setup, it copies the slot start
 * date into the time slot openings widget as text. It then rebuilds the dynamic field panel from
 * the form fields fetched for the gate currently selected. On submit, the changes go out as one
 * crud operation that carries the primary key both in the operation and as a request parameter,
 * through the same named business request that the create form uses.
 */
package com.talbero.road.ulc.server.application.controller.form;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.controller.form.IUpdateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowUpdateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.UpdateFormDataCommand;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.ValueHolder;
import com.talbero.road.RoadApptsBizMetafield;
import com.talbero.road.RoadApptsField;
import com.talbero.road.presentation.appointment.AppointmentDelegate;
import com.talbero.road.ulc.server.application.appointment.controller.table.TruckVisitAppointmentFormViewFactory;
import com.talbero.road.ulc.server.application.appointment.view.form.TruckVisitAppointmentLayoutStrategy;
import com.ulcjava.base.application.ULCRootPane;

import java.io.Serializable;
import java.util.Date;

import org.jetbrains.annotations.Nullable;

/**
 * View command showing a TruckVisitAppointment update form.
 */
public class TruckVisitAppointmentUpdateFormCommand extends ShowUpdateFormCommand {

  public TruckVisitAppointmentUpdateFormCommand(String inFormId) {
    super(inFormId);
  }

  /**
   * The modal flag is passed to the base command, which decides whether showing the form blocks.
   */
  public TruckVisitAppointmentUpdateFormCommand(String inFormId, boolean inIsModal) {
    super(inFormId, inIsModal);
  }

  /**
   * Looks up the current request context on every call; this is used both for the dynamic field
   * lookup and for the user context sent with the request.
   */
  protected final UlcRequestContext getRequestContext()
  {
    return UlcRequestContextFactory.currentUlcRequestContext();
  }

  /**
   * Returns an associated view factory.
   *
   * @param inForm          the form to be constructed.
   * @param inAction        the form's action.
   * @return a view factory.
   */
  @Override
  protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inAction) {
    return new TruckVisitAppointmentFormViewFactory(inForm, inAction);
  }

  @Override
  protected void configureView(IMetafieldFormView inFormView)
  {
    // Base configuration runs first; the widget values read below are the ones present after it.
    super.configureView(inFormView);

    //Set startDate in slot opening metafield dropdown
    IMetafieldForm form = inFormView.getForm();
    // The gate and dynamic panel steps are nested inside this null check, so they run only when
    // the start date widget exists, even if its date is null.
    IFormWidget startDateWidget = form.getFormWidget(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE);
    if(startDateWidget != null)
    {
      Date startDate = (Date)startDateWidget.getValue();
      if(startDate != null)
      {
        IFormWidget slotOpeningWidget = form.getFormWidget(RoadApptsBizMetafield.TVAPPT_TIME_SLOT_OPENINGS);
        if(slotOpeningWidget != null)
          slotOpeningWidget.setValue(startDate.toString());
      }

      //Repaint dynamic fields panel
      IFormWidget gateWidget = form.getFormWidget(RoadApptsField.TVAPPT_GATE);
      if(gateWidget != null)
      {
        // May be null when no gate is selected; it is passed to the delegate as is.
        Serializable gateKey = (Serializable) gateWidget.getValue();

        ValueHolder[] dynamicFieldVh = AppointmentDelegate.getGateAppointmentTvFormFields(getRequestContext().getUserContext(), gateKey);
        // A null result is replaced by an empty array, so the repaint still runs and receives no
        // fields.
        if (dynamicFieldVh == null)
          dynamicFieldVh = new ValueHolder[0];

        // The cast throws ClassCastException if the form's layout is any other type.
        TruckVisitAppointmentLayoutStrategy
            layout = (TruckVisitAppointmentLayoutStrategy) inFormView.getForm().getLayout();
        layout.repaintDynamicFieldPanel(dynamicFieldVh, null);
      }
    }
  }

  @Override
  protected IUpdateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
    return new UpdateFormDataCommand(inMetafieldFormView, inFormWindow) {
      @Override
      protected BizResponse submitChanges(String inEntityName, Serializable inPrimaryKey, FieldChanges inFieldChanges) {

        BizRequest req = new BizRequest(TruckVisitAppointmentUpdateFormCommand.this.getUserContext());
        // Operation code 2, with the primary key wrapped in a one-element array.
        CrudOperation crud = new CrudOperation(null, 2, "TruckVisitAppointment", inFieldChanges, new Object[]{inPrimaryKey});
        // The same key is also set as a request parameter under the truck visit appointment gkey
        // field id.
        req.setParameter(RoadApptsField.TVAPPT_GKEY.getFieldId(), inPrimaryKey);
        req.addCrudOperation(crud);
        return CrudDelegate.executeBizRequest(req, "rodApptSubmitTruckVisitAppointment");
      }
    };
  }

  /**
   * Convenience method that returns the <code>UserContext</code> associated
   * with the current request.
   *
   * @return the <code>UserContext</code> associated with the current request.
   */
  @Nullable
  protected final UserContext getUserContext() {
    // The request context is dereferenced directly; only the returned user context may be null.
    final UlcRequestContext requestContext = getRequestContext();
    return requestContext.getUserContext();
  }
}
