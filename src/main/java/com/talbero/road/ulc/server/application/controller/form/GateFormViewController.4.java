package com.talbero.road.ulc.server.application.controller.form;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.portal.context.ArgoUserContext;
import com.talbero.argo.util.ArgoGroovyUtils;
import com.talbero.argo.util.CustomGroovyInvoker;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaPollingTimerActionListener;
import com.talbero.framework.ulc.server.application.controller.panel.AbstractLazyPanelController;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.message.MessageDialog;
import com.talbero.framework.ulc.server.application.view.message.MessageType;
import com.talbero.framework.ulc.server.application.view.message.OptionDialog;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.IRoadGroovyConsts;
import com.talbero.road.presentation.RoadDelegate;
import com.talbero.road.presentation.ui.IGateFormController;
import com.talbero.road.ulc.server.application.view.form.GateFormView;
import com.ulcjava.base.application.ULCPollingTimer;
import com.ulcjava.base.application.event.ActionEvent;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class GateFormViewController extends AbstractLazyPanelController implements IRoadGroovyConsts,
        IGateFormController {

    private ULCPollingTimer _truckTimer;
    private ULCPollingTimer _timer;
    private ULCPollingTimer _scaleWeightTransactionTimer;
    private ULCPollingTimer _scaleWeightTruckTimer;

    private int _truckPollingInterval = 15000;
    private int _scalePollingInterval = 5000;
    private final String _gateId;
    private final String _stageId;
    private GateFormView _view;
    private Long _tvdtlsGkey;
    private Long _tranGkey;
    private static final Logger LOGGER = Logger.getLogger(GateFormViewController.class.getName());
    private boolean _isErrorInScan = false;

    private MessageCollector invokeConfirmArrival(boolean inOverrideErrors) {
        BizRequest req = new BizRequest(getUserContext());
        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(ArgoField.CVD_GKEY, _tvdtlsGkey);
        // The mid panel is optional. Without it, only the visit key is sent.
        if (_view.getMidPanel() != null) {
            fcs.addFieldChanges(_view.getMidPanel().getForm().getFieldChanges());
        }

        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), _stageId);
        req.setParameter(RoadField.GATE_ID.getFieldId(), _gateId);
        // When true, the server is asked to proceed past errors marked as overridable.
        req.setParameter(RoadBizMetafield.IGNORE_OVERRIDABLE_ERRORS.getFieldId(), inOverrideErrors);
        CrudOperation crud = new CrudOperation(null, 1, "TruckVisitDetails", fcs, null);
        req.addCrudOperation(crud);
        BizResponse response = RoadDelegate.executeBizRequest(req,"rodConfirmArrival");
        MessageCollector mc = ArgoUtils.createMessageCollector(response.getMessages().iterator());
        return mc;
    }

    private void executeCustomAction() {
        Boolean success = true;
        String errorMessage = null;
        String stageId = _stageId;
        Long gateLaneGkey = getLaneKey();
        try {
            UlcRequestContext requestContext = UlcRequestContextFactory.currentUlcRequestContext();
            if (requestContext != null) {
                UserContext userContext = requestContext.getUserContext();
                String groovyClass = "GateCustomActionGroovyImpl";
                String groovy = ArgoGroovyUtils.getGroovyScript(groovyClass);
                FieldChanges changes = new FieldChanges();
                // Falls back to an empty change set when there is no truck panel, so the script
                // always receives a non-null FieldChanges.
                if (_view.getTruckPanel() != null) {
                    changes = _view.getTruckPanel().getForm().getFieldChanges();
                }

                if (groovy != null) {
                    Object groovyResult = CustomGroovyInvoker.invokeCustomGroovy(groovy, new Class[]{String.class, Long.class, Long.class, Long.class, FieldChanges.class},
                            new Object[]{stageId, gateLaneGkey, _tvdtlsGkey, _tranGkey, changes}, groovyClass, "execute", userContext);

                    if (groovyResult != null && groovyResult instanceof Map) {
                        // The casts on map keys and values are unchecked, so a wrongly typed entry
                        // surfaces here as a ClassCastException and is reported as a warning
                        // dialog.
                        try {
                            Map<MetafieldId, Object> metafieldMap = (Map) groovyResult;
                            if (metafieldMap.get(RoadBizMetafield.RELOAD_TRUCK_VISIT) != null) {
                                Boolean reloadTruckVisit = (Boolean) metafieldMap.get(RoadBizMetafield.RELOAD_TRUCK_VISIT);
                                if (reloadTruckVisit) {
                                    String truckLicenseNbr = (String) metafieldMap.get(RoadField.TVDTLS_TRUCK_LICENSE_NBR);
                                    String truckId = (String) metafieldMap.get(RoadField.TVDTLS_TRUCK_ID);
                                    String driverLicNbr = (String) metafieldMap.get(RoadField.TVDTLS_DRIVER_LICENSE_NBR);
                                    String driverCardId = (String) metafieldMap.get(RoadField.TVDTLS_DRIVER_CARD_ID);
                                    Long tranNbr = (Long) metafieldMap.get(RoadField.TRAN_NBR);
                                    // The form is reset before loading so the reloaded visit does
                                    // not mix with the previous truck's fields. Any of the
                                    // identifiers read from the map may be null.
                                    startNewTruck();
                                    loadTruckVisit(truckLicenseNbr, tranNbr, driverLicNbr, truckId, driverCardId);

                                }
                            }

                            // This runs after any reload, so values returned by the script
                            // overwrite what loadTruckVisit put into the truck panel. Null keys or
                            // values are skipped, and keys with no widget on the truck panel are
                            // ignored.
                            for (Map.Entry<MetafieldId, Object> entry : metafieldMap.entrySet()) {
                                MetafieldId fieldId = entry.getKey();
                                Object value = entry.getValue();
                                //Ignore null values
                                if (fieldId == null || value == null) {
                                    continue;
                                }

                                IFormWidget widget = _view.getTruckPanel().getForm().getFormWidget(fieldId);
                                if (widget != null) {
                                    widget.setValue(value);
                                }
                            }
                        } catch (ClassCastException e) {
                            //not Map<MetafieldId, Object>
                            errorMessage = "GateCustomActionGroovyImpl should return Map<MetafieldId,Object>";
                            success = false;
                        }
                    }
                } else {
                    LOGGER.info("Could not find groovy " + groovyClass);
                }
            }
        } catch (BizViolation bizViolation) {
            errorMessage = bizViolation.getMessage();
            success = false;
        } catch (BizFailure bizFailure) {
            errorMessage = bizFailure.getMessage();
            success = false;
        }

        // A violation or failure without a message produces no dialog. A missing script is only
        // logged.
        if (!success && errorMessage != null) {
            OptionDialog.showMessage(errorMessage, "GateCustomActionGroovyImpl", ButtonTypes.OK, MessageType.WARNING_MESSAGE, null);
        }
    }

    /**
     * Clears the truck from the lane of the current console and dispatches a notification.
     */
    private void clearTruckFromConsoleLane() {
        // Does nothing unless the view allows polling for the next truck and the session has a
        // console.
        if (_view != null && _view.isPollForNextTruckAllowed()) {
        ArgoUserContext userContext = (ArgoUserContext) getUserContext();
        Serializable conGkey = userContext.getConsoleGkey();
        if (conGkey != null) {
            BizResponse rsp = RoadDelegate.clearTruckFromConsoleLane(userContext);
            if (rsp.getMessageCount(MessageLevel.SEVERE) > 0) {
                LOGGER.error("Unable to clear lane scan set key");
                Iterator msgIterator = rsp.getMessages(MessageLevel.SEVERE).iterator();
                MessageCollector msgCollector = ArgoUtils.createMessageCollector(msgIterator);
                MessageDialog.showMessageDialog(msgCollector, RoadPropertyKeys.GATE__ERROR_FINISH_TRUCK_VISIT, RoadPropertyKeys.GATE__ERROR_FINISH_TRUCK_VISIT);
            }
            // The notification is sent even after a severe error has been shown.
            dispatchNotification();
        }
        }

    }

    private void preparePollingTimerForTransactionScaleWeight(){
        // The view gives the interval in seconds. For example, 5 becomes 5000 ms. A null or 0
        // keeps the current value, which starts at 5000 ms. Both scale timers share this field.
        if(_view.getScalePollingInterval()!=null && _view.getScalePollingInterval().longValue()!= 0L) {
            _scalePollingInterval = _view.getScalePollingInterval().intValue() * 1000;
        }

        _scaleWeightTransactionTimer = new ULCPollingTimer(_scalePollingInterval, new AbstractCarinaPollingTimerActionListener() {
            public void safePollingTimerActionPerformed(ActionEvent inEvent) {
                Serializable scaleWeight = readScaleWeight();
                if(scaleWeight != null) {
                    setValueForWidget(getGateFormView().getCurrentTransactionPanel(), RoadField.TRAN_SCALE_WEIGHT, scaleWeight, true);
                    // The transaction weight is taken once. The timer stops itself after the first
                    // non-null reading.
                    switchPollingTimerForTransactionScaleWeight(false);
                }
            }
        });
        _scaleWeightTransactionTimer.setRepeats(true);
    }

    private void preparePollingTimerForTruckScaleWeight(){
        if(_view.getScalePollingInterval()!=null && _view.getScalePollingInterval().longValue()!= 0L) {
            _scalePollingInterval = _view.getScalePollingInterval().intValue() * 1000;
        }

        _scaleWeightTruckTimer = new ULCPollingTimer(_scalePollingInterval, new AbstractCarinaPollingTimerActionListener() {
            public void safePollingTimerActionPerformed(ActionEvent inEvent) {
                // Unlike the transaction timer, this one keeps running. It only reads the scale
                // while the truck weight field is still empty, so a weight already entered is
                // never replaced.
                if(_view != null && _view.getTruckPanel().getForm().getFormWidget(RoadField.TVDTLS_SCALE_WEIGHT).getValue() == null){
                Serializable scaleWeight = readScaleWeight();
                if(scaleWeight != null) {
                    setValueForWidget(_view.getTruckPanel(), RoadField.TVDTLS_SCALE_WEIGHT, scaleWeight, true);
                }
                }
            }
        });
        _scaleWeightTruckTimer.setRepeats(true);
    }

    private void preparePollingTimerForTruck() {
        // The view gives seconds, converted to ms. For example, 20 becomes 20000. A null or 0
        // keeps the default of 15000 ms.
        if(_view.getTruckPollingInterval()!=null && _view.getTruckPollingInterval().longValue()!= 0L) {
            _truckPollingInterval = _view.getTruckPollingInterval().intValue() * 1000;
        }

        _truckTimer = new ULCPollingTimer(_truckPollingInterval, new AbstractCarinaPollingTimerActionListener() {
            @Override
            public void safePollingTimerActionPerformed(ActionEvent ae) {
                pollForScannedAttributes();
            }
        });
        _truckTimer.setRepeats(true);

        // This second timer ticks every second only to refresh the live indicator, independent of
        // the truck polling interval.
        _timer = new ULCPollingTimer( 1000, new AbstractCarinaPollingTimerActionListener() {
            @Override
            public void safePollingTimerActionPerformed(ActionEvent ae) {
                showTimerLiveIndicator();
            }
        });
        _timer.setRepeats(true);
    }

    public void switchPollingTimerForTruck(boolean inStart) {
        if (_truckTimer != null) {
            if(inStart) {
                _truckTimer.restart();
            }else{
                _truckTimer.stop();
            }
        }
        // The indicator timer is switched together with the truck timer, even when the truck timer
        // was never prepared.
        switchPollingTimerIndicator(inStart);
    }

    private void switchPollingTimerIndicator(boolean inStart) {
        if (_timer != null) {
            if(inStart) {
                _view.resetTimeLiveIndicator();
                _timer.restart();
                ArgoUserContext context = (ArgoUserContext) getUlcRequestContext().getUserContext();
                // The stop button is enabled only when the session is bound to a console. On stop,
                // it is always disabled.
                if(context.getConsoleGkey() != null && _view.getStopPollingTimerButton() != null){
                    _view.getStopPollingTimerButton().setEnabled(true);
                }
            }else{
                _timer.stop();
                if (_view.getStopPollingTimerButton() != null) {
                    _view.getStopPollingTimerButton().setEnabled(false);
                }
            }
        }
    }

    public void switchPollingTimerForTransactionScaleWeight(boolean inStart){
        if(_scaleWeightTransactionTimer != null){
            if(inStart){
                _scaleWeightTransactionTimer.restart();
            }else{
                _scaleWeightTransactionTimer.stop();
            }
        }
    }

    public void switchPollingTimerForTruckScaleWeight(boolean inStart){
        if(_scaleWeightTruckTimer != null){
            if(inStart){
                _scaleWeightTruckTimer.restart();
            }else{
                _scaleWeightTruckTimer.stop();
            }
        }
    }

    @Override
    public void populateScansFromLane(Long inLaneGkey) {
        if (_view == null || inLaneGkey == null) {
            return;
        }
        // Polling is paused before the scan request so a repeating tick cannot start a second
        // lookup while this one runs. It is resumed only in the final branch, when no visit came
        // back and there were no errors. After an invalid scan, a severe error or a loaded visit,
        // polling stays off until something switches it on again.
        switchPollingTimerForTruck(false);

        String truckId = null;
        // Stays true when no visit details come back, so an empty response falls through to the
        // warnings or the resume-polling branch rather than the scan-error message.
        Boolean isValidScan = true;
        if (_view.getTruckPanel() != null && _view.getTruckPanel().getForm() != null &&
                _view.getTruckPanel().getForm().getFormWidget(RoadField.TVDTLS_TRUCK_ID) != null) {
            truckId = (String) _view.getTruckPanel().getForm().getFormWidget(RoadField.TVDTLS_TRUCK_ID).getValue();
        }

        // Only the truck id already typed into the truck panel is sent; with no id widget or an
        // empty one, the request carries only stage and lane.
        BizResponse rsp = createVisitAndTransactionsFromScans(inLaneGkey, _stageId, truckId);
        ValueObject tvdtlsVao = rsp.getValueObject("TruckVisitDetails");
        if (tvdtlsVao != null) {
            isValidScan = (Boolean) tvdtlsVao.getFieldValue(RoadBizMetafield.IS_VALID_SCAN);
        }

        if (!isValidScan) {
            _isErrorInScan = true;
             String message =  ViewHelper.getTranslation(RoadPropertyKeys.GATE__ERROR_FETCHING_SCAN_VALUES);
             showMessage(message);
             focusOnFirstFieldInPanel(_view.getTruckPanel());
        } else if (rsp.getMessageCount(MessageLevel.SEVERE) > 0) {
            LOGGER.error("Unable to get scanned values");
            Iterator msgItr = rsp.getMessages(MessageLevel.SEVERE).iterator();
            MessageCollector msgCollector = ArgoUtils.createMessageCollector(msgItr);
            MessageDialog.showMessageDialog(msgCollector, RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_TRANSACTION, RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_TRANSACTION);

        } else if (tvdtlsVao != null) {
            _isErrorInScan = false;
            showMessage(null);
            populateTruckVisitDetailsFromCache(tvdtlsVao);

            if (rsp.containsMessageLevel(MessageLevel.WARNING)) {
                showWarnings(null, rsp);
            }
            if (_view.getMidPanel() != null) {
                focusOnFirstFieldInPanel(_view.getMidPanel());
            } else {
                focusOnFirstFieldInPanel(_view.getTruckPanel());
            }
            _view.getComponent().requestFocus();
        } else {
            // No visit and no severe messages means nothing was scanned yet, so the timer is
            // restarted to try again next interval.
            switchPollingTimerForTruck(true);
        }
    }

    /**
     * Retrieve Scanned value(s) from cache and populate truck panel
     */
    private void pollForScannedAttributes() {
        Long laneGkey = getLaneKey();
        populateScansFromLane(laneGkey);
    }


    private BizResponse createVisitAndTransactionsFromScans(Long inLaneGkey, String inStageId, String inTruckId) {
        BizRequest req = new BizRequest(getUserContext());
        req.setParameter(RoadField.STAGE_ID.getFieldId(), inStageId);
        req.setParameter(ArgoField.LANE_GKEY.getFieldId(), inLaneGkey);
        if (inTruckId != null) {
            req.setParameter(RoadField.TVDTLS_TRUCK_ID.getFieldId(), inTruckId);
        }
        return RoadDelegate.executeBizRequest(req, "rodCreateVisitAndTransactionsFromScans");
    }

    private void showTimerLiveIndicator() {
        // Shows the polling interval in seconds. For example, 15000 ms is shown as 15.
        int time = _truckPollingInterval / 1000;
        _view.setTimeLiveIndicator(time);
    }

    private Long getLaneForConsole() {
        Serializable consoleGkey = ((ArgoUserContext) getUserContext()).getConsoleGkey();
        Long laneGkey = null;
        // Without a console there is no lane, so the server is not asked.
        if (consoleGkey == null) {
            return laneGkey;
        }
        BizRequest req = new BizRequest(getUserContext());
        req.setParameter(RoadField.GATECONSOLE_GKEY.getFieldId(), consoleGkey);
        BizResponse res = RoadDelegate.executeBizRequest(req, "rodGetLaneByConsoleGkey");
        ValueObject laneDetail = res.getValueObject("GateLane");
        if (laneDetail != null) {
            laneGkey = (Long) laneDetail.getFieldValue(ArgoField.LANE_GKEY);
        }
        return laneGkey;
    }

    @Nullable
    private Long getDriverKeyFromTruckCompanyDriver(Serializable inDriverCardId) {
        String driverCardId = (String) inDriverCardId;
        Long driverKey = null;
        if (driverCardId == null) {
            return driverKey;
        }
        BizRequest req = new BizRequest(getUserContext());
        req.setParameter(RoadField.DRIVER_CARD_ID.getFieldId(), driverCardId);
        BizResponse res = RoadDelegate.executeBizRequest(req,"rodGetTruckCompanyDriverForDriverCard");
        QueryResult result = res.getQueryResult();
        // A key is returned only for exactly one matching driver. No match or several matches give
        // null.
        if (result == null || result.getCurrentResultCount() != 1) {
            return driverKey;
        }
        ValueObject truckDriver = res.getValueObject("TruckDriver");
        if (truckDriver != null) {
            driverKey = truckDriver.getFieldLong(RoadField.DRIVER_GKEY);
        }
        return driverKey;
    }


    private Long getLaneKey(){
        return getLaneForConsole();
    }

    private Serializable readScaleWeight() {
        Serializable scaleWeight = null;
        ArgoUserContext userContext = (ArgoUserContext) getUserContext();
        // Returns null without asking the scale when the console has no lane. Note that getLaneKey
        // makes a server request on each call, so every polling tick costs one lane lookup.
        if (getLaneKey() != null) {
            BizResponse rsp = RoadDelegate.getTruckScaleWeight(userContext);
            if (rsp.getMessageCount(MessageLevel.SEVERE) > 0) {
                LOGGER.error("Unable to get scale Weight");
                // Both scale timers are stopped before the dialog so a repeating timer does not
                // raise a new error dialog on every tick.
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

}
