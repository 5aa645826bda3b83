package com.talbero.road.presentation.controller;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.portal.context.ArgoUserContext;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.NullDataQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.ui.CarinaPollingTimer;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaPollingTimerEventListener;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.IRoadGroovyConsts;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.portal.IRoadBizFacade;
import com.talbero.road.portal.configuration.CachedGateStageTranTypeConfiguration;
import com.talbero.road.presentation.IConfigurableGateFormController;
import com.talbero.road.presentation.RoadDelegate;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import org.apache.log4j.Logger;

public class ConfigurableGateFormController extends FormController implements IRoadGroovyConsts,
		IConfigurableGateFormController {

	private static final Logger LOGGER = Logger.getLogger(ConfigurableGateFormController.class);

	protected Long _tvdtlsGkey;
	protected Long _tranGkey;

	protected long _truckPollingInterval;
	protected ICarinaWidget _timerLiveIndicatorLabel;
	protected String _stageId;
    protected long _scalePollingInterval;

    protected CarinaPollingTimer _truckTimer;
    protected CarinaPollingTimer _timer;

	/**
	 * searches for the truck visit matching the values entered in the search panel
	 * */
	protected void searchForTTOrTV() {
		FormController searchPanelFormController = getSearchPanelFormController();
		if (searchPanelFormController != null) {
			try {
				// A failed validation is only logged, and the search still runs with the values as
				// entered.
				searchPanelFormController.validate();
			} catch (BizViolation bizViolation) {
				LOGGER.error("GateFormController: " + bizViolation.getMessage(), bizViolation);
			}

			String tvLicValue = (String) searchPanelFormController.getFormWidget(RoadField.TVDTLS_TRUCK_LICENSE_NBR).getValue();
			Long tranNbrValue = (Long) searchPanelFormController.getFormWidget(RoadField.TRAN_NBR).getValue();
			String drvLicNbr = (String) searchPanelFormController.getFormWidget(RoadField.TVDTLS_DRIVER_LICENSE_NBR).getValue();
			Long gosTvKey = (Long) searchPanelFormController.getFormWidget(RoadField.TVDTLS_GOS_TV_KEY).getValue();
			String drvCardId = (String) searchPanelFormController.getFormWidget(RoadField.TVDTLS_DRIVER_CARD_ID).getValue();

			readTruckVisit(tvLicValue, tranNbrValue, drvLicNbr, null, gosTvKey, null, drvCardId);
		}
	}

	/**
	 * set timer indicator text to manual
	 */

	public void setTimeLiveIndicatorToManual() {
		// The label must already be set, because this method does not check it for null.
		_timerLiveIndicatorLabel.setValue("MANUAL");
	}

    protected CarinaPollingTimer _scaleWeightTransactionTimer;
    protected CarinaPollingTimer _scaleWeightTruckTimer;
    protected int _scalePollingIntervalInMillis = 5000;

    protected void preparePollingTimerForTransactionScaleWeight() {
        if (getScalePollingInterval() != null && getScalePollingInterval() != 0){
            // The configured interval stays in seconds, and only the separate millisecond field
            // changes, e.g. 3 gives 3000. With no interval or zero, the millisecond field keeps
            // its current value, which starts at 5000.
            _scalePollingIntervalInMillis = getScalePollingInterval().intValue()*1000;
        }
        _scaleWeightTransactionTimer = new CarinaPollingTimer(_scalePollingIntervalInMillis, new AbstractCarinaPollingTimerEventListener()
        {
            public void safePollingTimerActionPerformed(CarinaUIEvent inEvent) {

                Serializable scaleWeight = readScaleWeight();

                if(scaleWeight != null){
                    setValueForWidget(getCurrentTransactionPanelFormController(), RoadField.TRAN_SCALE_WEIGHT, scaleWeight, true);
                    // The transaction weight is taken once. The timer stops after the first
                    // non-null reading and has to be switched on again to read another.
                    switchPollingTimerForTransactionScaleWeight(false);
                }
            }
        });
        _scaleWeightTransactionTimer.setRepeats(true);
    }

    protected void preparePollingTimerForTruckScaleWeight() {
        if (getScalePollingInterval() != null && getScalePollingInterval() != 0){
            _scalePollingIntervalInMillis = getScalePollingInterval().intValue()*1000;
        }
        _scaleWeightTruckTimer = new CarinaPollingTimer(_scalePollingIntervalInMillis, new AbstractCarinaPollingTimerEventListener()
        {
            public void safePollingTimerActionPerformed(CarinaUIEvent inEvent) {
                if (getTruckPanelFormController() != null) {
                    ICarinaWidget scaleWidget = getTruckPanelFormController().getFormWidget(RoadField.TVDTLS_SCALE_WEIGHT);
                    // This timer keeps running, but it only fills an empty widget, so an entered
                    // or earlier reading is never overwritten.
                    if (scaleWidget != null && scaleWidget.getValue() == null) {
                        Serializable scaleWeight = readScaleWeight();
                        if(scaleWeight != null){
                            setValueForWidget(getTruckPanelFormController(), RoadField.TVDTLS_SCALE_WEIGHT, scaleWeight, true);
                        }
                    }
                }
            }
        });
        _scaleWeightTruckTimer.setRepeats(true);
    }

    /**
     * Returns null when no lane is set, when the read reports a severe message, or when the
     * response has no truck visit details.
     */
    protected Serializable readScaleWeight(){
        Serializable scaleWeight = null;
        ArgoUserContext userContext = (ArgoUserContext) getUserContext();
        if (getLaneKey() != null) {
            BizResponse rsp = RoadDelegate.getTruckScaleWeight(userContext);
            if (rsp.getMessageCount(MessageLevel.SEVERE) > 0) {
                LOGGER.error("Unable to get scale Weight");
                // Both scale timers are stopped before the dialog opens, so later ticks do not
                // keep hitting the failing read and raising more dialogs.
                switchPollingTimerForTransactionScaleWeight(false);
                switchPollingTimerForTruckScaleWeight(false);
                Iterator msgItr = rsp.getMessages(MessageLevel.SEVERE).iterator();
                MessageCollector msgCollector = ArgoUtils.createMessageCollector(msgItr);
                MessageDialog.showMessageDialog(msgCollector, RoadPropertyKeys.GATE__ERROR_READING_SCALE_WEIGHT, RoadPropertyKeys.GATE__ERROR_READING_SCALE_WEIGHT);
            } else {
                ValueObject tranVao = rsp.getValueObject("TruckVisitDetails");
                if (tranVao != null) {
                    scaleWeight = (Serializable) tranVao.getFieldValue(RoadField.TVDTLS_SCALE_WEIGHT);
                }
            }
        }
        return scaleWeight;
    }

    public boolean isPollForTransactionScaleWeightConfigured(){
        boolean isConfigured = false;
        CachedGateStageTranTypeConfiguration ttConfig = getTransactionTypeConfiguration(getSelectedTransactionType());
        if(ttConfig != null && Boolean.TRUE.equals(ttConfig.getPollScale())
                && isFieldPresent(RoadField.TRAN_SCALE_WEIGHT, getSelectedTransactionType())){
            isConfigured = true;
            if (ttConfig.getPollScaleInterval() != null) {
                // This check also stores the configured scale interval, so it must run before
                // preparePollingTimerForTransactionScaleWeight for that interval to be used.
                _scalePollingInterval = ttConfig.getPollScaleInterval();
            }
        }
        return isConfigured;
    }

    public boolean isPollForTruckScaleWeightConfigured(){
        boolean isConfigured = false;
        if(isTruckFieldPresent(RoadField.TVDTLS_SCALE_WEIGHT) && getGateConfiguration() != null){
            List<CachedGateStageTranTypeConfiguration> stageSubTypes = getGateConfiguration().getStageSubTypes(_stageId);
            if(stageSubTypes != null) {
                Iterator<CachedGateStageTranTypeConfiguration> itr = stageSubTypes.iterator();
                while (itr.hasNext() && !isConfigured) {
                    CachedGateStageTranTypeConfiguration ttConfig = itr.next();
                    if (Boolean.TRUE.equals(ttConfig.getPollScale())) {
                        isConfigured = true;
                        if (ttConfig.getPollScaleInterval() != null) {
                            // The first stage subtype with polling enabled wins, and its interval,
                            // if set, is the one the truck scale timer uses.
                            _scalePollingInterval = ttConfig.getPollScaleInterval();
                        }
                    }
                }
            }
        }
        return isConfigured;
    }

    private CachedGateStageTranTypeConfiguration getTransactionTypeConfiguration(TranSubTypeEnum inSubType){
        CachedGateStageTranTypeConfiguration tranTypeConfigRequested = null;
        if (getGateConfiguration() != null) {
            List<CachedGateStageTranTypeConfiguration> stageSubTypes = getGateConfiguration().getStageSubTypes(_stageId);

            if(stageSubTypes != null) {
                Iterator<CachedGateStageTranTypeConfiguration> itr = stageSubTypes.iterator();

                while (itr.hasNext() && tranTypeConfigRequested == null) {
                    CachedGateStageTranTypeConfiguration tranTypeConfig = itr.next();

                    // Returns the first entry whose subtype matches. A null subtype or no gate
                    // configuration gives null.
                    if( tranTypeConfig.getSubType().equals(inSubType) ){
                        tranTypeConfigRequested = tranTypeConfig;
                    }
                }
            }
        }
        return tranTypeConfigRequested;
    }

    public boolean isPrepopulateInspectionAllowed() {
		if (getGateConfiguration() != null) {
			List stageSubTypes = getGateConfiguration().getStageSubTypes(_stageId);
			if (stageSubTypes != null && !stageSubTypes.isEmpty()) {
				for (int stypes = 0; stypes < stageSubTypes.size(); ++stypes) {

					CachedGateStageTranTypeConfiguration tranTypeConfig = (CachedGateStageTranTypeConfiguration) stageSubTypes
							.get(stypes);
					// This is true only when a stage subtype equals the selected type and has the
					// flag set. With no selected type it is false.
					if (getSelectedTransactionType() != null && tranTypeConfig.isPrepopulateInspInfo()) {
						if (getSelectedTransactionType().equals(tranTypeConfig.getSubType())) {
							return tranTypeConfig.isPrepopulateInspInfo();
						}
					}
				}
			}
		}
		return false;
	}

    public Long getScalePollingInterval() {
        return _scalePollingInterval;
    }

    public Long getTruckPollingInterval(){
        return _truckPollingInterval;
    }

    public boolean isTruckFieldPresent(MetafieldId inMetafieldId){
        return getFormWidget(inMetafieldId) != null;
    }

    /**
	 *
	 * @return true if cancel button should be visible in tt screen .Cancel button will not display when start
	 * 		and proceed to next stage to be displayed in poll for next truck
	 */
	protected boolean isCancelButtonVisible(){
		// The cancel button is hidden only when the setting is on and polling for the next truck
		// is enabled as well.
		return !RoadConfig.HIDE_CANCEL_SUSPEND_STAGE_BUTTON.isOn(getUserContext()) || !isPollNextTruckEnabled();
	}
    /**
     * prepares the timers that poll for scanned truck attributes and refresh the live indicator
     */

    protected void preparePollingTimerForTruck() {
        if (getTruckPollingInterval() != null && getTruckPollingInterval() != 0){
            // getTruckPollingInterval returns this same field, so it holds seconds before this
            // line and milliseconds after it, e.g. 4 becomes 4000. A zero or unset value is left
            // as it is and passed to the timer unchanged.
            _truckPollingInterval = getTruckPollingInterval().intValue()*1000;
        }
        _truckTimer = new CarinaPollingTimer((int)_truckPollingInterval, new AbstractCarinaPollingTimerEventListener()
        {
            public void safePollingTimerActionPerformed(CarinaUIEvent inEvent)
            {
                pollForScannedAttributes();
            }
        });
        // With no initial delay, a restart polls at once instead of waiting a full interval.
        _truckTimer.setInitialDelay(0);
        _truckTimer.setRepeats(true);

        // The live indicator is refreshed once a second, apart from the truck polling interval.
        _timer = new CarinaPollingTimer(1000, new AbstractCarinaPollingTimerEventListener()
        {
            public void safePollingTimerActionPerformed(CarinaUIEvent inEvent) {
                showTimerLiveIndicator();
            }
        });
        _timer.setInitialDelay(0);
        _timer.setRepeats(true);
    }

    /**
     * Starts or stops the truck polling timer.
     * @param inStart passing true will start the truck polling timer, false stops it.
     */

    public void switchPollingTimerForTruck(boolean inStart) {
        // This does nothing until preparePollingTimerForTruck has created the timer.
        if (_truckTimer != null){
            if (inStart){
                _truckTimer.restart();
            }else{
                _truckTimer.stop();
            }
        }
    }

	/**
	 * Switches the state of polling timer.
	 * @param inStart passing true will start the poling timer
	 */
	protected void switchPollingTimerIndicator(boolean inStart) {
		if (_timer != null) {
			if (inStart) {
				// The indicator is reset before the restart, so counting begins at zero.
				resetTimeLiveIndicator();
				_timer.restart();
				ArgoUserContext context = (ArgoUserContext) getUserContext();

				// The stop button is enabled only when the user context has a console key.
				// Stopping always disables it if the button exists.
				if(context.getConsoleGkey()!=null){

					if(getStopPollingTimerButton()!=null)
						getStopPollingTimerButton().setEnabled(true);

				}
			} 
			else{
				_timer.stop();
				if(getStopPollingTimerButton()!=null){
					getStopPollingTimerButton().setEnabled(false);}
			}
		}
	}

    /**
     * Starts or stops the transaction scale weight timer.
     * @param inStart passing true will start the transaction scale weight timer.
     */
    public void switchPollingTimerForTransactionScaleWeight(boolean inStart) {
        // This does nothing until the transaction scale timer has been prepared.
        if (_scaleWeightTransactionTimer != null){
            if (inStart){
                _scaleWeightTransactionTimer.restart();
            }else{
                _scaleWeightTransactionTimer.stop();
            }
        }
    }

    /**
     * Starts or stops the truck scale weight timer.
     * @param inStart passing true will start the truck scale weight timer.
     */
    public void switchPollingTimerForTruckScaleWeight(boolean inStart) {
        // This does nothing until the truck scale timer has been prepared.
        if (_scaleWeightTruckTimer != null){
            if (inStart){
                _scaleWeightTruckTimer.restart();
            }else{
                _scaleWeightTruckTimer.stop();
            }
        }
    }

	protected void focusOnFirstFieldInMidPanel(){
		if(getMidPanelFormController() != null){
			focusOnFirstEditableField(getMidPanelFormController());
		}
	}

	protected void focusOnFirstFieldInTruckPanel(){
		if(isHasTruckDetailsPanel()) {
            focusOnFirstEditableField(getTruckPanelFormController());
        }
	}

	protected void populateTruckVisitDetailsFromCache(ValueObject inTvdtlsVao) {

		if (isHasTruckDetailsPanel() && inTvdtlsVao != null) {
			setValueForWidget(this, RoadField.TVDTLS_DRIVER_LICENSE_NBR, inTvdtlsVao);
			setValueForWidget(this, RoadField.TVDTLS_DRIVER_NAME, inTvdtlsVao);
			setValueForWidget(this, RoadField.TVDTLS_DRIVER_CARD_ID, inTvdtlsVao);
			setValueForWidget(this, RoadField.TVDTLS_TRUCK_ID, inTvdtlsVao);
			setValueForWidget(this, RoadField.TVDTLS_BAT_NBR, inTvdtlsVao);
			setValueForWidget(this, RoadField.TVDTLS_TRUCK_LICENSE_NBR, inTvdtlsVao);
			setValueForWidget(this, RoadField.TVDTLS_TRK_COMPANY, inTvdtlsVao);
			setValueForWidget(this, RoadField.TVDTLS_ENTRY_LANE, inTvdtlsVao);
			setValueForWidget(this, RoadField.TVDTLS_EXIT_LANE, inTvdtlsVao);
			setValueForWidget(this, RoadField.TVDTLS_SCALE_WEIGHT, inTvdtlsVao);
			setValueForWidget(this, RoadField.TVDTLS_TRUCKING_CO_ID, inTvdtlsVao);
			setValueForWidget(this, RoadField.TVDTLS_TRK_COMPANY, inTvdtlsVao);
			setValueForWidget(this, RoadField.TVDTLS_FLEX_STRING01, inTvdtlsVao);
			setValueForWidget(this, RoadField.TVDTLS_FLEX_STRING02, inTvdtlsVao);
			setValueForWidget(this, RoadField.TVDTLS_FLEX_STRING03, inTvdtlsVao);
			setValueForWidget(this, RoadField.TVDTLS_FLEX_STRING04, inTvdtlsVao);
			setValueForWidget(this, RoadField.TVDTLS_FLEX_STRING05, inTvdtlsVao);
			setValueForWidget(this, RoadField.TVDTLS_FLEX_STRING06, inTvdtlsVao);
			setValueForWidget(this, RoadField.TVDTLS_FLEX_STRING07, inTvdtlsVao);
			setValueForWidget(this, RoadField.TVDTLS_FLEX_STRING08, inTvdtlsVao);
			// The visit key must be stored before the transaction table and the button checks
			// below, because they all read it.
			_tvdtlsGkey = (Long) inTvdtlsVao.getFieldValue(ArgoField.CVD_GKEY);

			// When a driver card is read but no trucking company is set, the trucking company LOV
			// is refreshed for the driver card.
            Serializable driverCardId = (Serializable) inTvdtlsVao.getFieldValue(RoadField.TVDTLS_DRIVER_CARD_ID);
            Serializable truckingCo = (Serializable) inTvdtlsVao.getFieldValue(RoadField.TVDTLS_TRK_COMPANY);
            if(truckingCo == null && driverCardId != null) {
				refreshTruckingCompanyLovForDriverCard(driverCardId);
			}

			// The appointment query is built from the truck panel fields that were just filled
			// above.
			fetchAppointmentTableData(addTruckPanelFieldsToApptQueryFieldsMap()); //Appt List is populated using the default Truck Details
		}


			// A transaction is only loaded when none is selected yet. A UK subtype is filled from
			// the scan, and any other needs a transaction key.
			if (getSelectedTransactionType() == null && inTvdtlsVao != null) {
				Long tranGkey = (Long) inTvdtlsVao.getFieldValue(RoadField.TVDTLS_TRUCK_TRANS);
				TranSubTypeEnum subType = (TranSubTypeEnum) inTvdtlsVao.getFieldValue(RoadField.TRAN_SUB_TYPE);



					if (TranSubTypeEnum.UK.equals(subType)) {
						_tranGkey = populateTransactionPanelfromScan(inTvdtlsVao);

					} else if (tranGkey != null) {
						// With no user context the setting counts as on, so the transaction is
						// loaded.
						boolean isAutoTranPopulateSettingOn = true;
				UserContext userContext = PresentationContextUtils.getRequestContext().getUserContext();
				if (userContext != null) {
					isAutoTranPopulateSettingOn = RoadConfig.AUTO_POPULATE_TRUCK_TRANSACTION_AT_GATE_FORM.isOn(userContext);
				}
				if (isAutoTranPopulateSettingOn) {
					loadTransactionToPanel(tranGkey);

						}
					}
				

			}


			// These steps run even when no details were passed, and then use whatever visit key is
			// already stored.
			populateTransactionsListTable();
			getFinishTruckButton().setEnabled(canEnableProceedToNextStageButton());
			getProceedToTroubleButton().setEnabled(canEnableProceedToTroubleButton());

		}

	protected void populateTransactionsListTable() {
		if (getTvdtlsGkey() == null) {
			// With no visit key the table gets a query that returns no rows, instead of being left
			// with an earlier visit's transactions.
			getGateUiProcessor().replaceBaseQuery("TABLE_TRUCK_TRANSACTION", NullDataQuery.create());
		} else {
			DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction")
					.addDqPredicate(PredicateFactory.eq(RoadField.TRAN_TRUCK_VISIT, getTvdtlsGkey()));
			getGateUiProcessor().replaceBaseQuery("TABLE_TRUCK_TRANSACTION", dq);
		}
	}

    private boolean canEnableProceedToNextStageButton(){
        IRoadBizFacade roadBizFacade = (IRoadBizFacade)PortalApplicationContext.getBean("roadBizFacade");
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        // The messages collected here are not shown. Only the returned flag sets the button state.
        boolean canProceed = roadBizFacade.canEnableProceedToNextStageButton(getUserContext(), mc, _tvdtlsGkey);
        return canProceed;
    }

	private boolean canEnableProceedToTroubleButton() {
		IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext
				.getBean("roadBizFacade");
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		boolean canProceed = roadBizFacade.canEnableProceedToTroubleButton(getUserContext(), mc, _tvdtlsGkey);
		return canProceed;
	}

	private boolean canProceedTruckVisitAutomatically() {
		IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext
				.getBean("roadBizFacade");
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		boolean canProceed = roadBizFacade.canProceedTruckVisitAutomatically(getUserContext(), mc, _tvdtlsGkey,
				getStageId());
		return canProceed;

	}
}
