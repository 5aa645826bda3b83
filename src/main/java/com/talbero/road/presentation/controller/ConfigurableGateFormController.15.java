package com.talbero.road.presentation.controller;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.portal.context.ArgoUserContext;
import com.talbero.argo.util.ArgoGroovyUtils;
import com.talbero.argo.util.CustomGroovyInvoker;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.entity.EntityId;
import com.talbero.framework.metafields.entity.EntityIdFactory;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaMessageCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.MetafieldUserMessage;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.diagnostic.DiagnosticUtils;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.IRoadGroovyConsts;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.portal.IRoadBizFacade;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.road.portal.configuration.CachedGateStageBaseConfiguration;
import com.talbero.road.presentation.IConfigurableGateFormController;
import com.talbero.road.presentation.ui.IGateStageFormEventHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.apache.log4j.Logger;

/**
 * Form controller for a configurable gate stage. It holds the truck panel buttons, the transaction
 * type dropdown and the current transaction panel. It also issues the server requests that load
 * truck visits, select transactions and run trouble tasks for this gate and stage.
 */
public class ConfigurableGateFormController extends FormController implements IRoadGroovyConsts, IConfigurableGateFormController {
    private static final Logger LOGGER = Logger.getLogger( ConfigurableGateFormController.class );

    //////////////////
    // FIELDS
    //////////////////
    public TranSubTypeEnum[] _transactionTypeDropdownIndex;
    protected IGateStageFormEventHandler _handler;
    protected Long _tvdtlsGkey;
    protected long _truckPollingInterval;

    //the truck buttons
    protected CarinaButton _cancelTruckButton;
    protected CarinaButton _refreshButton;
    protected CarinaButton _finishTruckButton;
    protected CarinaButton _proceedToTroubleButton;
    protected CarinaButton _restartButton;
    protected CarinaButton _stopPollingTimerButton;
    protected CarinaButton _truckPanelHelpButton;
    protected CarinaButton _customActionButton;
    protected CarinaButton _customTranActionButton;


    //The middle labels
    protected ICarinaWidget _consoleLabel;
    protected ICarinaWidget _timerLiveIndicatorLabel;

    protected ICarinaLovWidget _transactionTypeDropdown;

    //the current panel
    protected FormController _currentTransactionPanelFormController;

    //identifiers for this form controller
    protected String _gateId;
    protected String _stageId;

    //flag indicating if this screen has a truck panel
    protected boolean _hasTruckDetailsPanel;

    //flag indicating whether trouble button is required for the stage
    protected boolean _troubleBtnNeeded = true;
    // the selected transaction panel
    protected TranSubTypeEnum _selectedTransactionType;

    protected List _truckErrorMessages;

    //info button
    private CarinaButton _infoButton;


	public IGateStageFormEventHandler getHandler() {
    
		return _handler;
	}

	public void setHandler(IGateStageFormEventHandler inHandler) {
		_handler = inHandler;
	}

    ///////////////
    // HELPER METHODS
    ///////////////  
  
    
    public void dispatchNotificationIfNoOpenDialogs() {
        // The handler runs only while no dialog is open; otherwise the notification is dropped,
        // not queued.
        if (getGateUiProcessor().noOpenDialogsPresent()) {        	
        	dispatchNotification();
        }
    }
    
    
    public void dispatchNotification() {
    	// Without a handler nothing happens.
    	if (getHandler() != null) {
    		getHandler().handle();

    	} 
    }


  /**
   * Clears the details widget if no change has been recorded for it and it holds no vaos,
   * and records the cleared value in the field changes.
   * @param inFieldId
   * @param inFormController
   * @param inFcs
   */
  public void checkForClearedDetailWidget(MetafieldId inFieldId, FormController inFormController, FieldChanges inFcs) {
      ICarinaWidget vaoWidget = inFormController.getFormWidget(inFieldId);
      if(vaoWidget != null && !inFcs.hasFieldChange(inFieldId)) {
          // The widget value is expected to be a ValueHolder array; any other non-null type fails
          // the cast.
          ValueHolder ahvs[] = (ValueHolder[]) vaoWidget.getValue();
          if(ahvs == null || ahvs.length == 0) {
              // An empty or null array with no recorded change is turned into an explicit null
              // change, so the cleared field is sent on update rather than being left out.
              vaoWidget.setValue(null);
              inFcs.setFieldChange(inFieldId,null);
          }
      }
  }

  /**
	 * checks to see if a widget should be cleared
	 * @param inFieldId fieldId
	 * @param inFormController form controller with widget
	 * @param inFcs field Changes associated with this update
	 */
	public void checkForClearedWidget(MetafieldId inFieldId, FormController inFormController, FieldChanges inFcs) {
		ICarinaWidget widget = inFormController.getFormWidget(inFieldId);
		// An existing field change always wins; only a widget that is null and unchanged gets a
		// null change recorded.
		if (widget != null && !inFcs.hasFieldChange(inFieldId)) {
			Object value = widget.getValue();
			if (value == null) {
				widget.setValue(null);
				inFcs.setFieldChange(inFieldId, null);
			}

		}
	}

	/**
	 * Display the given messages
	 *
	 * @param inMsgs
	 * @param inKey
	 */
	public void displayMessages(Iterator inMsgs, PropertyKey inKey) {
		// Every element of the iterator must be a MetafieldUserMessage; any other type fails the
		// cast.
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		while (inMsgs.hasNext()) {
			mc.appendMessage((MetafieldUserMessage) inMsgs.next());
		}
		MessageDialog.showMessageDialog(mc, null, inKey);
	}

	/**
	 * Shows an error message dialog build of the severe BizViolation from the
	 * given response
	 *
	 * @param inButton -
	 *            buttons of the dialog
	 * @param inResponse -
	 *            uses list of violations from this response
	 * @param inPropertyDesc -
	 *            description of the dialog
	 * @param inPropertyKeyTitle -
	 *            title of the dialog
	 */
	protected void showErrors(ButtonTypes inButton, BizResponse inResponse, PropertyKey inPropertyDesc, PropertyKey inPropertyKeyTitle) {
		// Only SEVERE messages go into the dialog; warnings and info in the response are not
		// shown.
		Iterator msgItr = inResponse.getMessages(MessageLevel.SEVERE).iterator();
		MessageCollector msCollector = ArgoUtils.createMessageCollector(msgItr);

        //Close the dialog and FOCUS back to the first field  on this form
        MessageDialog.showMessageDialog(msCollector, inPropertyDesc, inPropertyKeyTitle, inButton , new AbstractCarinaMessageCommand() {
            // Whichever button is pressed, focus returns to the first field of the current
            // transaction panel and the dialog closes.
            protected void safeExecute(final ButtonType inOption) {
                focusOnFirstFieldInCurrentTransactionPanel();
            }
            protected boolean safeCloseOnExecute(final ButtonType inOption) {
                return true;
            }

        });

	}
	
	/**
	 * Shows a message dialog built of the messages of the given level from the
	 * given response
	 *
	 * @param inParent - parent window
     */

	protected void showMessages(Object inParent, MessageLevel inMsgLevel, BizResponse inResponse, PropertyKey inPropertyKeyDesc,
	        PropertyKey inPropertyKeyTitle) {
		Iterator msgItr = inResponse.getMessages(inMsgLevel).iterator();
		MessageCollector msCollector = ArgoUtils.createMessageCollector(msgItr);
		// A non-null parent makes the dialog owned by that window.
		if (inParent != null) {
			MessageDialog.showMessageDialog(inParent, msCollector, inPropertyKeyDesc, inPropertyKeyTitle);
		}
        else {
            MessageDialog.showMessageDialog(msCollector, inPropertyKeyDesc, inPropertyKeyTitle);
        }
	}

    /**
     * Returns the transaction to select after a scan. In-stage and trouble stages use the truck
     * transaction of the truck visit; otherwise the server selects it.
     * @param inTvVao
     */
    protected Long autoSelectTranForAutoPopulationAtOutgate(ValueObject inTvVao){

            // Returns the truck transaction gkey to select after a scan, or null when the visit
            // has none.
            Long tranGkey = null;
            Long tvdtlsGkey = (Long) inTvVao.getFieldValue(ArgoField.CVD_GKEY);

            String stageId = getStageId();
            CachedGateConfiguration gateConfig = getGateConfiguration();

            if (gateConfig != null) {
                CachedGateStage stage = gateConfig.getStage(stageId);
                // In-stage and trouble stages reuse the truck transaction already stored on the
                // visit value object and skip the server call, so the result here may be null. If
                // no gate configuration is loaded, the server path below is always taken.
                if (stage.isInStage() || stage.isTrouble()) {
                tranGkey = (Long) inTvVao.getFieldValue(RoadField.TVDTLS_TRUCK_TRANS);
                   return tranGkey;
                }
            }

            // All other stages ask the server to choose the transaction, passing the truck visit
            // gkey, stage id and gate id; the chosen gkey comes back on the TruckVisitDetails
            // value object.
            FieldChanges fcs = new FieldChanges();
            fcs.setFieldChange(ArgoField.CVD_GKEY, tvdtlsGkey);
            BizRequest request = new BizRequest(getUserContext());
            CrudOperation crud = new CrudOperation(null, 5, "TruckTransaction", fcs, null);
            request.setParameter(RoadField.TRAN_STAGE_ID.toString(), stageId);
            request.setParameter(RoadField.GATE_ID.toString(), getGateId());
            request.addCrudOperation(crud);
            BizResponse response = CrudDelegate.executeBizRequest(request, "rodAutoSelectTranForAutoPopulationAfterScan");
            ValueObject tvdtlsVao = response.getValueObject("TruckVisitDetails");
            tranGkey = tvdtlsVao.getFieldLong(RoadField.TVDTLS_TRUCK_TRANS);
            return  tranGkey;
    }

    /**
     * Process Appointment by invoking the groovy ProcessAppointmentGroovyImpl for the current truck visit.
     * @param inApptGkey Appointment GKEY
     */

    public boolean invokeAppointmentProcessGroovyHook(Serializable inApptGkey) {

         // The result starts as true and turns false only when the appointment groovy throws a
         // BizViolation or BizFailure.
         Boolean success = true;

         EntityId entityId = EntityIdFactory.valueOf("GateAppointment");
         List<Serializable> gKeys  = new ArrayList<Serializable>();
         String errorMessage = null;

         Map args = new HashMap();
         // Without a current truck visit gkey nothing is invoked and true is returned.
         if(getTvdtlsGkey() != null){

            // The groovy always receives a list holding just this one appointment gkey, plus the
            // truck visit gkey in the argument map.
            gKeys.add(inApptGkey);
            args.put("TruckVisitDetailsGkey",getTvdtlsGkey());

             try{

                RequestContext requestContext = PresentationContextUtils.getRequestContext();
                // With no request context, or no groovy found under that name, nothing runs and
                // the result stays true; a missing groovy is only logged.
                if (requestContext != null ){
                    UserContext userContext = requestContext.getUserContext();

                    String groovyClass = "ProcessAppointmentGroovyImpl";
                    String groovy = ArgoGroovyUtils.getGroovyScript(groovyClass);
                    if (groovy != null) {
                    CustomGroovyInvoker.invokeCustomGroovy(groovy, new Class[]{
                            EntityId.class, List.class, Map.class
                    }, new Object[]{
                            entityId, gKeys, args
                    }, groovyClass, "execute", userContext);

                    }
                    else {
                        LOGGER.info("Could not find groovy " + groovyClass);
                    }
                }

             }catch (BizViolation bizViolation) {
                  errorMessage = bizViolation.getMessage();
                  success = false;
             }catch(BizFailure bizFailure){
                  errorMessage = bizFailure.getMessage();
                  success = false;
             }
         }

        // A warning is shown only when a BizViolation or BizFailure carried a message; false is
        // returned either way.
        if(!success && errorMessage != null){
            OptionDialog.showMessage(errorMessage,"ProcessAppoinmentGroovy",ButtonTypes.OK,"warningMessage",null);
        }

        return success;

    }

    public Long getTvdtlsGkey() {
        return _tvdtlsGkey;
    }

	////////////////////
	// FORM WIDGET GETTERS
	////////////////////
	public CarinaButton getInfoButton() {
		return _infoButton;
	}

	public boolean isHasTruckDetailsPanel(){
		return _hasTruckDetailsPanel;
	}

	public boolean isTroubleBtnNeeded(){
		return _troubleBtnNeeded;
	}

	public CarinaButton getCustomActionButton() {
		return _customActionButton;
	}

	public CarinaButton getCustomTranActionButton() {
		return _customTranActionButton;
	}


	public ICarinaLovWidget getTransactionTypeDropdown() {
		return _transactionTypeDropdown;
	}

	public TranSubTypeEnum getSelectedTransactionType() {
		return _selectedTransactionType;
	}


	public CarinaButton getCancelTruckButton() {
		return _cancelTruckButton;
	}

	public CarinaButton getRefreshButton() {
		return _refreshButton;
	}


    public ICarinaWidget getConsoleLabel() {
		return _consoleLabel;
	}


	public ICarinaWidget getTimerLiveIndicatorLabel() {
		return _timerLiveIndicatorLabel;
	}

	public CarinaButton getFinishTruckButton() {
		return _finishTruckButton;
	}

	public CarinaButton getProceedToTroubleButton() {
		return _proceedToTroubleButton;

    }

    public CarinaButton getRestartButton() {
        return _restartButton;
    }

    public CarinaButton getStopPollingTimerButton() {
		return _stopPollingTimerButton;
	}

	public CarinaButton getTruckPanelHelpButton() {
		return _truckPanelHelpButton;
	}

	public boolean isPollForNextTruckAllowed() {
		//get from configuration..this determines if we will kick off this timer or not for auto next truck
		if (getGateConfiguration() != null ) {
			CachedGateStageBaseConfiguration tvStage = getGateConfiguration().getStageTruckVisitConfig(getStageId());

			// The polling interval is updated only when polling is enabled and an interval is
			// configured; otherwise the previously stored interval is kept. No configuration, no
			// truck visit stage config or an unset poll flag all mean no polling.
			if (tvStage != null && tvStage.getPollNextTruck() != null) {
				if (tvStage.getPollNextTruck() && tvStage.getPollTruckInterval() != null) {
					this._truckPollingInterval = tvStage.getPollTruckInterval();
				}
				return tvStage.getPollNextTruck();
			}
		}
		return false;
	}


	public void populateTruckTransactions(Long inTvApptNbr) {
		BizRequest req = new BizRequest(getUserContext());
        ArgoUserContext userContext = (ArgoUserContext) getUserContext();
		// The console gkey is sent only when the user context has one.
		if(userContext.getConsoleGkey() != null) {
			req.setParameter(ArgoField.HW_GKEY.getFieldId(),userContext.getConsoleGkey());
		}

		req.setParameter(RoadField.GATE_ID.toString(), getGateId());
		req.setParameter(RoadField.STAGE_ID.toString(), getStageId());
		req.setParameter(RoadField.TVDTLS_TV_APPOINTMENT_NBR.toString(), inTvApptNbr);
        req.setParameter("TruckVisitDetailsGkey", getTvdtlsGkey());
        // The form's fields are passed so the server fills those fields in the returned truck
        // visit details.
        MetafieldId[] reqFields = getFormFields();
        req.setParameter("reqFields", reqFields);
		BizResponse response = CrudDelegate.executeBizRequest(req, "rodCreateTruckTransactionsForTruckVisitAppointment");
		// On error the SEVERE messages are shown and the panel is left unchanged.
		if (response.hasError()) {
			MessageDialog.showMessageDialog(ArgoUtils.createMessageCollector(response.getMessages(MessageLevel.SEVERE).iterator()), null, RoadPropertyKeys.GATE__ERROR_LOADING_TRUCK_VISIT);
			return;
		}

		//get the details vao
		ValueObject vao = response.getValueObject("TruckVisitDetails");
		//populate the transactions
		if (vao != null) {
			initializePanelFromTruckVisit(vao);
		}
	}

	public void populateTruckTransactions(Long inTvApptNbr, final MessageCollector inMessageCollector) {
		BizRequest req = new BizRequest(getUserContext());
		ArgoUserContext userContext = (ArgoUserContext) getUserContext();
		if (userContext.getConsoleGkey() != null) {
			req.setParameter(ArgoField.HW_GKEY.getFieldId(), userContext.getConsoleGkey());
		}
		req.setParameter(RoadField.GATE_ID.toString(), getGateId());
		req.setParameter(RoadField.STAGE_ID.toString(), getStageId());
		req.setParameter(RoadField.TVDTLS_TV_APPOINTMENT_NBR.toString(), inTvApptNbr);
		MetafieldId[] reqFields = getFormFields();
		req.setParameter("reqFields", reqFields);
		BizResponse response = CrudDelegate.executeBizRequest(req, "rodCreateTruckTransactionsForTruckVisitAppointment");
		if (response.hasError()) {
			MessageDialog.showMessageDialog(ArgoUtils.createMessageCollector(response.getMessages(MessageLevel.SEVERE).iterator()), null, RoadPropertyKeys.GATE__ERROR_LOADING_TRUCK_VISIT);
			// Besides the dialog, a SEVERE message is added to the caller's collector so the
			// caller can tell that loading failed.
			inMessageCollector.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__ERROR_LOADING_TRUCK_VISIT, null, null);
			return;
		}

		//get the details vao
		ValueObject vao = response.getValueObject("TruckVisitDetails");
		//populate the transactions
		if (vao != null) {
			initializePanelFromTruckVisit(vao);
		}
	}


	/**
	 * The truck panel's trucking company is copied onto the current transaction only when both
	 * widgets exist; a null value is copied as is.
	 */
	public void populateTruckingCompany() {
	   ICarinaWidget tvFormWidget = null;
        if (getTruckPanelFormController() != null ) {
            tvFormWidget = getTruckPanelFormController().getFormWidget(RoadField.TVDTLS_TRK_COMPANY);
        }
        ICarinaWidget ttFormWidget =  null;
        if (_currentTransactionPanelFormController != null) {
            ttFormWidget = _currentTransactionPanelFormController.getFormWidget(RoadField.TRAN_TRUCKING_COMPANY);
        }


        if (ttFormWidget != null && tvFormWidget != null) {
            ttFormWidget.setValue(tvFormWidget.getValue());
        }
	}


    public TranSubTypeEnum[] getTransactionTypeDropdownIndex() {
        return _transactionTypeDropdownIndex;
    }

    public void setTransactionTypeDropdownIndex(final TranSubTypeEnum[] inTransactionTypeDropdownIndex) {
        _transactionTypeDropdownIndex = inTransactionTypeDropdownIndex;
    }

    //////////////////////////////////////////////////////////////
    // DIAGNOSTICS METHOD
    //////////////////////////////////////////////////////////////
    @Override
    public String getDetailedDiagnostics() {
        StringBuilder buf = new StringBuilder();
        try {
            //truck panel diagnostics ---use supers getDetailed
            String truckDetailsPanelDiagnostics = super.getDetailedDiagnostics();
            if (isHasTruckDetailsPanel()) {
                buf.append("\n\nTruck Details Panel ");
                buf.append("\n-----------------------------------------------------\n\n");
                buf.append(truckDetailsPanelDiagnostics);
            } else {
                //include scan panel diagnostics as that's what we display when there is no truck panel
                buf.append("\n\nTruck Search Panel ");
                buf.append("\n-----------------------------------------------------\n\n");
                // Without a truck panel the search panel is shown instead, so its diagnostics are
                // reported in place of the truck panel's.
                buf.append(DiagnosticUtils.getDiagnosticDetails(getSearchPanelFormController(),false));
            }

            //middle panel diagnostics
            buf.append("\n\nMid Panel ");
            buf.append("\n-----------------------------------------------------\n\n");
            if (getMidPanelFormController() != null) {
                buf.append(DiagnosticUtils.getDiagnosticDetails(getMidPanelFormController(),false));
            } else {
                buf.append("Mid panel not configured for this Gate stage");
            }

            //all transaction diagnostics
            buf.append("\n\nTransaction Panels ");
            // One section is written for each transaction sub type that has a panel controller,
            // titled with the translated type description.
            for (Map.Entry<TranSubTypeEnum, FormController> tranSubTypeEnumFormControllerEntry : getTranSubTypeEnumFormControllerMap().entrySet()) {
                buf.append("\n\n" + FrameworkPresentationUtils.getTranslation(tranSubTypeEnumFormControllerEntry.getKey().getDescriptionPropertyKey())+" Transaction Panel ");
                buf.append("\n-----------------------------------------------------\n\n");
                buf.append(DiagnosticUtils.getDiagnosticDetails(tranSubTypeEnumFormControllerEntry.getValue(),false));
            }
            //include all diagnostics for the tables
            buf.append("\n\n ");
            buf.append(getGateUiProcessor().getDetailedDiagnosticsForTables());

        } catch (Exception e) {
            buf.append("\n Error encountered while pulling diagnostics due to \n" + e);
        }
        return buf.toString();
    }


    /**
     * Kick off task to handle truck visits in trouble
     *
     */
    protected void executeTruckVisitTroubleTasks(){
        // This value object is handed to the facade, which may fill it; it is then used to decide
        // which print commands to offer.
        ValueObject vao = new ValueObject("printRequestEntry");
        IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        // The truck error messages travel to the trouble tasks as an attribute on the message
        // collector.
        mc.setAttribute("truckVisitErrorMessages",_truckErrorMessages);
        roadBizFacade.executeTruckVisitTroubleTasks(getUserContext(), mc, _gateId, _tvdtlsGkey, _stageId, GateClientTypeEnum.CLERK,vao);
        //Show print options for the trouble visit if needed
        if(vao != null){
            Object parent = null;
            parent = getGateUiProcessor().showFinishTruckPrintCommandsIfNeeded(vao);
        }
    }
}
