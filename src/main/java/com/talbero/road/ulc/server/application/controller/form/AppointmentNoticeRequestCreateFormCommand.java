/*
 * Shows a create form for an appointment notice request and sends the entered field changes to the
 * road business facade bean. The gate appointment keys given at construction go along with that
 * submission. The submit step catches any exception from the facade and records it on the response
 * instead of throwing. After a successful create, the listener shows the first INFO-level message
 * from the response in an information dialog. The user context comes from the current ULC request
 * context.
 */
package com.talbero.road.ulc.server.application.controller.form;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.ulc.server.application.controller.form.CreateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.ICreateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowCreateFormCommand;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.message.OptionDialog;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.portal.IRoadBizFacade;
import com.ulcjava.base.application.ULCRootPane;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class AppointmentNoticeRequestCreateFormCommand extends ShowCreateFormCommand {

  /**
   * Stays null when the one-argument constructor is used, and is then passed as null to the facade
   * on submit.
   */
  private Serializable[] _gateApptGkeys;

	public AppointmentNoticeRequestCreateFormCommand(String inFormId) {
    super(inFormId);
  }

	/**
	 * Keeps the caller's array reference as given, without copying it, so later changes the caller
	 * makes to that array show up at submit time.
	 */
	public AppointmentNoticeRequestCreateFormCommand(final String inFormId,Serializable[] inGateApptGkeys) {
       super(inFormId, false);
      _gateApptGkeys = inGateApptGkeys;
  }


	protected ICreateListener createListener(IMetafieldFormView inMetafieldFormView) {
        return new CreateFormExecutionListener(inMetafieldFormView) {
          // Runs the inherited success handling first, then shows the first INFO message from the
          // response. Later INFO messages and other levels are not displayed.
          public void createSuccessful(CreateFormDataCommand inSource, BizResponse inResponse) {
            super.createSuccessful(inSource, inResponse);
            List<UserMessage> messages = inResponse.getMessages(MessageLevel.INFO);
            // A response with no INFO messages shows no dialog. This guard keeps get(0) from
            // failing on an empty list.
            if(!messages.isEmpty()) {
              UserMessage um = messages.get(0);
              OptionDialog.showInformation(um.getMessageKey(), um.getParms(), RoadApptsPropertyKeys.NOTIFICATIONS_STATUS);
            }
          }
        };
    }

	protected ICreateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
        return new CreateFormDataCommand(inMetafieldFormView, inFormWindow) {
            // Ignores the entity name. The facade fills the fresh response in place, and that
            // response is returned whether or not the call threw.
            protected BizResponse submitChanges(String inEntityName, FieldChanges inFieldChanges) {
                IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
                BizResponse response = new BizResponse();
                try {
                    roadBizFacade.createApptCtrNoticeRequest(AppointmentNoticeRequestCreateFormCommand.this.getUserContext(), response, inFieldChanges,_gateApptGkeys);
                } catch (Exception inException) {
                    // Turns a facade failure into messages on the response, so a failed create
                    // comes back as a normal return rather than as an exception.
                    response.registerExceptions(inException);
                }
                return response;
            }
        };
    }

	protected final UlcRequestContext getRequestContext() {
      return UlcRequestContextFactory.currentUlcRequestContext();
  }
	/**
	 * Marked nullable because the request context may carry no user context. That null then
	 * reaches the facade call.
	 */
	protected
   @Nullable
  final UserContext getUserContext() {
      UlcRequestContext requestContext = getRequestContext();
      return requestContext.getUserContext();
  }

}
