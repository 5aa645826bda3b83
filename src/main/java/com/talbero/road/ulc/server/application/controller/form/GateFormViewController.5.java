package com.talbero.road.ulc.server.application.controller.form;

import com.talbero.argo.ArgoField;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.NullDataQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaMessageCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.query.common.impl.QueryResultImpl;
import com.talbero.framework.ulc.server.application.controller.panel.AbstractLazyPanelController;
import com.talbero.framework.ulc.server.application.model.table.QueryResultTableModel;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.message.MessageDialog;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.MetafieldUserMessageImp;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.IRoadGroovyConsts;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.road.presentation.RoadDelegate;
import com.talbero.road.presentation.ui.IGateFormController;
import com.talbero.road.presentation.ui.message.GateButtonTypes;
import com.talbero.road.ulc.server.application.view.form.GateFormView;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import org.apache.log4j.Logger;

/**
 * Controller for a gate stage form. It holds the current truck visit key and transaction keys per
 * truck, and startNewTruck resets them between trucks.
 */
public class GateFormViewController extends AbstractLazyPanelController implements IRoadGroovyConsts, IGateFormController {
    private final String _gateId;
    private final String _stageId;
    private static final Logger LOGGER = Logger.getLogger(GateFormViewController.class.getName());
    private GateFormView _view;
    private Long _tvdtlsGkey;
    private Long _tranGkey;
    private Long _tranNbr;
    private String _lblSuspendStage;
    private boolean _isErrorInScan = false;
    private boolean _overrideTranErrors = false;
    private boolean _overrideTvErrors = false;
    private List _truckErrorMessages;

    /**
     * Copies scanned truck visit values into the truck panel, then loads the visit's transactions
     * and refreshes the finish and trouble buttons.
     */
    private void populateTruckVisitDetailsFromCache(ValueObject inTvdtlsVao) {
        IMetafieldFormView trkPanel = getGateFormView().getTruckPanel();
        if (trkPanel != null) {
            IMetafieldForm form = trkPanel.getForm();
            if (form != null && inTvdtlsVao != null) {
                setValueForWidget(form, RoadField.TVDTLS_DRIVER_LICENSE_NBR, inTvdtlsVao);
                setValueForWidget(form, RoadField.TVDTLS_DRIVER_NAME, inTvdtlsVao);
                setValueForWidget(form, RoadField.TVDTLS_DRIVER_CARD_ID, inTvdtlsVao);
                setValueForWidget(form, RoadField.TVDTLS_TRUCK_ID, inTvdtlsVao);
                setValueForWidget(form, RoadField.TVDTLS_TRUCK_AEI_TAG_ID, inTvdtlsVao);
                setValueForWidget(form, RoadField.TVDTLS_BAT_NBR, inTvdtlsVao);
                setValueForWidget(form, RoadField.TVDTLS_TRUCK_LICENSE_NBR, inTvdtlsVao);
                setValueForWidget(form, RoadField.TVDTLS_TRK_COMPANY, inTvdtlsVao);
                setValueForWidget(form, RoadField.TVDTLS_ENTRY_LANE, inTvdtlsVao);
                setValueForWidget(form, RoadField.TVDTLS_EXIT_LANE, inTvdtlsVao);
                setValueForWidget(form, RoadField.TVDTLS_SCALE_WEIGHT, inTvdtlsVao);
                setValueForWidget(form, RoadField.TVDTLS_TRUCKING_CO_ID, inTvdtlsVao);
                setValueForWidget(form, RoadField.TVDTLS_TRK_COMPANY, inTvdtlsVao);
                setValueForWidget(form, RoadField.TVDTLS_FLEX_STRING01, inTvdtlsVao);
                setValueForWidget(form, RoadField.TVDTLS_FLEX_STRING02, inTvdtlsVao);
                setValueForWidget(form, RoadField.TVDTLS_FLEX_STRING03, inTvdtlsVao);
                // This key decides whether saveTruckDetails updates or creates the visit, and it
                // scopes the transactions table below.
                _tvdtlsGkey = (Long) inTvdtlsVao.getFieldValue(ArgoField.CVD_GKEY);
                //refresh trucking company LOV.
                Serializable driverCardId = (Serializable)inTvdtlsVao.getFieldValue(RoadField.TVDTLS_DRIVER_CARD_ID);
                Serializable truckingCo = (Serializable)inTvdtlsVao.getFieldValue(RoadField.TVDTLS_TRK_COMPANY);
                // The trucking company list is refreshed from the driver card only when the scan
                // gave no company.
                if(truckingCo == null) {
                    IMetafieldForm truckForm = _view.getTruckPanel().getForm();
                    if (driverCardId != null && truckForm != null) {
                        refreshTruckingCompanyLovForDriverCard(driverCardId, truckForm);
                    }
                }

                // Runs after the truck fields are set, so the appointment lookup uses the scanned
                // values.
                _view.fetchAppointmentTableData(_view.addTruckPanelFieldsToApptQueryFieldsMap());
            }
        }
        Long tranGkey = (Long) inTvdtlsVao.getFieldValue(RoadField.TVDTLS_TRUCK_TRANS);
        TranSubTypeEnum subType = (TranSubTypeEnum) inTvdtlsVao.getFieldValue(RoadField.TRAN_SUB_TYPE);
        // For the UK subtype the transaction panel is filled from the scan data rather than from a
        // stored transaction. Its returned key becomes the current transaction.
        if (TranSubTypeEnum.UK.equals(subType)) {
            _tranGkey = getGateFormView().populateTransactionPanelfromScan(inTvdtlsVao);
        } else if (tranGkey != null) {
            loadTransactionToPanel(tranGkey);
        }
        // Must follow the key assignment above, or the table keeps showing the previous truck's
        // transactions.
        populateTransactionsListTable();
        _view.getFinishTruckButton().setEnabled(canEnableProceedToNextStageButton());
        _view.getProceedToTroubleButton().setEnabled(canEnableProceedToTroubleButton());
    }

    private void populateTransactionsListTable() {
        // With no visit key the table gets an empty query, so no rows from an earlier truck
        // remain.
        if (_tvdtlsGkey == null) {
            _view.getTransactionsTableModel().replaceBaseQuery(NullDataQuery.create());
        } else {
            DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction")
                    .addDqPredicate(PredicateFactory.eq(RoadField.TRAN_TRUCK_VISIT, _tvdtlsGkey));
            _view.getTransactionsTableModel().replaceBaseQuery(dq);
        }
    }

    private static void setValueForWidget(IMetafieldForm inMetafieldForm, MetafieldId inMetafieldId, ValueObject inVao) {
        setValueForWidget(inMetafieldForm, inMetafieldId, (Serializable) inVao.getFieldValue(inMetafieldId), false);
    }

    private static void setValueForWidget(IMetafieldFormView inMetafieldFormView, MetafieldId inMetafieldId,
                                          Serializable inValue, boolean inForceChangeEvent) {
        if (inMetafieldFormView != null) {
            setValueForWidget(inMetafieldFormView.getForm(), inMetafieldId, inValue, inForceChangeEvent);
        }
    }

    private static void setValueForWidget(IMetafieldForm inMetafieldForm, MetafieldId inMetafieldId,
                                          Serializable inValue, boolean inForceChangeEvent) {
        if (inMetafieldForm != null) {
            IFormWidget widget = inMetafieldForm.getFormWidget(inMetafieldId);
            if (widget != null) {
                widget.setValue(inValue);
                // The change event is fired only on request; the cast requires the widget to be an
                // AbstractFormWidget.
                if (inForceChangeEvent && widget != null) {
                    ((AbstractFormWidget) widget).fireEvent();
                }
            }
        }
    }

    /**
     * Fills a widget only when it is empty, so a value the user already entered is kept.
     */
    private void setWidgetValueIfUnset(IFormWidget inFormWidget, Object inValue) {
        if (inFormWidget != null && (inFormWidget.getValue() == null)) {
            inFormWidget.setValue(inValue);
        }
    }

    private void startNewTruck() {
        startNewTruck(true);
    }

    /**
     * Passing false keeps the truck scanned at the console lane. The keys are reset even when
     * there is no view, so the next save creates a new visit.
     */
    private void startNewTruck(boolean inClearScanCache) {
        LOGGER.info("startNewTruck: ");
        if (inClearScanCache) {
            clearTruckFromConsoleLane();
        }
        _tvdtlsGkey = null;
        _tranGkey = null;
        _tranNbr = null;
        enableFormWidgets();
        if (_view != null) {
            _view.clearTransactionFields();
            _view.getTransactionTypeDropdown().setSelectedIndex(0);
            // Finish starts enabled only when the stage is configured solely for the truck visit.
            _view.getFinishTruckButton().setEnabled(_view.isStageConfiguredOnlyForTruckVisit());
            _view.getConfirmArrivalButton().setEnabled(false);
            _view.getProceedToTroubleButton().setEnabled(false);
            String lblCancel = getRequestContext().getMessageTranslator().getMessage(FrameworkPropertyKeys.LABEL_ACTION_CANCEL);
            _view.getCancelTruckButton().setText(lblCancel);
            _view.clearTruckFields();
            _view.clearSearchFields();
            if (CachedGateStage.isTrouble(_stageId)) {
                _view.showSearchPane();
            }
            _view.enableTruckDetailsEntry(true);
            // When transactions cannot begin at this stage, the type dropdown stays locked.
            if (!_view.transactionsStartAtThisStage()) {
                _view.getTransactionTypeDropdown().setEnabled(false);
            }
            populateTransactionsListTable();
            QueryResultTableModel apptTableModel = _view.getAppointmentsTableModel();
            if (apptTableModel != null) {
                apptTableModel.replaceQueryResult(new QueryResultImpl(Collections.emptyList()));
            }
            QueryResultTableModel groupTableModel = _view.getGroupsTableModel();
            if (groupTableModel != null) {
                groupTableModel.replaceQueryResult(new QueryResultImpl(Collections.emptyList()));
            }
            // Polling restarts only when the view allows it; the scan error flag and both timers
            // are reset first.
            if (_view.isPollForNextTruckAllowed()) {
                _isErrorInScan = false;
                clearTruckTimer();
                clearTimerIndicator();
                preparePollingTimerForTruck();
                switchPollingTimerForTruck(true);
            }
            clearFieldValuesInTranPopulator();
            focusOnFirstFieldInPanel(_view.getTruckPanel());
            // Error overrides and stored truck messages apply to one truck only, so they are
            // dropped here.
            _overrideTranErrors = false;
            _overrideTvErrors = false;
            _truckErrorMessages = null;
        }
    }

    /**
     * Returns false on a form violation, a failed create or update, or no changes with no visit
     * loaded. Otherwise returns true, including when nothing changed for a loaded visit.
     */
    private boolean saveTruckDetails(boolean inValidateForm) {
        boolean isOk = false;
        LOGGER.info("saveTruckDetails: ");
        FieldChanges fcs;
        try {
            IMetafieldForm form = _view.getTruckPanel().getForm();
            if (inValidateForm) {
                form.validate();
            }
            fcs = form.getFieldChanges();
            if (LOGGER.isDebugEnabled()) {
                for (Iterator iterator = fcs.getIterator(); iterator.hasNext(); ) {
                    FieldChange fc = (FieldChange) iterator.next();
                    LOGGER.debug("saveTruckDetails: fc = " + fc);
                }
            }
        } catch (BizViolation bv) {
            MessageDialog.showMessageDialog(bv, null, RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_TRANSACTION);
            return false;
        }
        // A request is sent only when the form changed. With no changes, success depends on a
        // visit already being loaded.
        if (fcs.getFieldChangeCount() > 0) {
            BizRequest req = new BizRequest(getUserContext());
            req.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), _stageId);
            req.setParameter(RoadField.GATE_ID.getFieldId(), _gateId);
            // A known visit key means update; without one a new visit is created and its key is
            // kept for later saves.
            if (_tvdtlsGkey != null) {
                req.setParameter(ArgoField.CVD_GKEY.getFieldId(), _tvdtlsGkey);
                // operation 2: update the existing truck visit
                req.addCrudOperation(new CrudOperation(null, 2, "TruckVisitDetails", fcs, null));
                BizResponse response = RoadDelegate.executeBizRequest(req, "rodUpdateTruckVisit");
                // Only SEVERE messages abort the update; lower-level messages from the response
                // are not shown.
                if (response.getMessageCount(MessageLevel.SEVERE) > 0) {
                    Iterator msgItr = response.getMessages(MessageLevel.SEVERE).iterator();
                    displayMessages(msgItr, RoadPropertyKeys.GATE__ERROR_UPDATING_TRUCK_VISIT);
                    return false;
                }
            } else {
                // operation 1: create a new truck visit
                req.addCrudOperation(new CrudOperation(null, 1, "TruckVisitDetails", fcs, null));
                BizResponse response = RoadDelegate.executeBizRequest(req, "rodCreateTruckVisit");
                Boolean tasksFailed = handleCreateTruckVisitResponse(response);
                // A true result stops here, so _tvdtlsGkey stays null and the next save tries to
                // create the visit again.
                if (tasksFailed) return false;
                _tvdtlsGkey = (Long) response.getCreatedPrimaryKey();
            }
            // Refreshes other models showing this visit so they see the saved values.
            if (_tvdtlsGkey != null) {
                updateModels("TruckVisitDetails", new Serializable[]{_tvdtlsGkey});
            }
            populateTransactionsListTable();
            // Once a visit exists the cancel action becomes "suspend stage". startNewTruck sets
            // the label back to cancel.
            _lblSuspendStage = getRequestContext().getMessageTranslator().getMessage(RoadPropertyKeys.SUSPEND_STAGE);
            _view.getCancelTruckButton().setText(_lblSuspendStage);
        } else if (!isTruckVisitLoaded()) {
            MessageDialog.showMessageDialog((new MetafieldUserMessageImp(
                            RoadPropertyKeys.GATE__REQUIRE_TRUCK_DRIVER_DETAILS, null, null)), null,
                    RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_TRANSACTION);
            return false;
        }
        return true;
    }

    /**
     * Precedence is prerequisite errors, then validation errors, then the response's own messages.
     * Returns true only when errors were shown; warnings alone are shown but still return false,
     * so the caller keeps the created key.
     */
    private Boolean handleCreateTruckVisitResponse(final BizResponse inResponse) {
        Boolean tasksFailed =false;
        MessageCollector preReqMc = null ,validationMc = null;
        if (inResponse.getAttribute(RoadBizMetafield.PRE_REQUISITE_MESSAGE_COLLECTOR.getFieldId()) != null) {
            preReqMc = (MessageCollector) inResponse.getAttribute(RoadBizMetafield.PRE_REQUISITE_MESSAGE_COLLECTOR.getFieldId());
        }
        if (inResponse.getAttribute(RoadBizMetafield.VALIDATION_MESSAGE_COLLECTOR.getFieldId()) != null) {
            validationMc = (MessageCollector) inResponse.getAttribute(RoadBizMetafield.VALIDATION_MESSAGE_COLLECTOR.getFieldId());
        }
        if (preReqMc != null && preReqMc.hasError()) {
            tasksFailed = true;
            MessageDialog.showMessageDialog(preReqMc, RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_VISIT,
                    RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_VISIT,
                    GateButtonTypes.tvFixCancel, new AbstractCarinaMessageCommand() {
                protected void safeExecute(final ButtonType inOption) {
                    focusOnFirstFieldInPanel(_view.getCurrentTransactionPanel());
                }
                protected boolean safeCloseOnExecute(final ButtonType inOption) {
                    return true;
                }
            });
        } else if (validationMc != null && validationMc.hasError()) {
            tasksFailed = true;
            ButtonTypes errorButtons = GateButtonTypes.tranBtn;
            MessageDialog.showMessageDialog(validationMc, RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_VISIT,
                    RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_VISIT,
                    errorButtons, new AbstractCarinaMessageCommand() {
                protected void safeExecute(final ButtonType inOption) {
                    // The trouble button records the visit as trouble with the validation messages
                    // and then saves the transaction. Any other button just returns focus to the
                    // transaction panel.
                    if (GateButtonTypes.trbBtn.equals(inOption)) {
                        saveTroubleTruckVisit((MessageCollector) inResponse.getAttribute(RoadBizMetafield.VALIDATION_MESSAGE_COLLECTOR.getFieldId()));
                        saveTransaction();
                    } else {
                        focusOnFirstFieldInPanel(_view.getCurrentTransactionPanel());
                    }
                }
                protected boolean safeCloseOnExecute(final ButtonType inOption) {
                    return true;
                }
            });
        } else if (preReqMc == null && validationMc == null && inResponse.getMessageCount() > 0) {
            if (inResponse.hasError()) {
                tasksFailed = true;
                MessageCollector mc = inResponse.getMessageCollector();
                displayMessages(mc.getMessages().iterator(), RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_VISIT);
            } else {
                MessageCollector mc = inResponse.getMessageCollector();
                displayMessages(mc.getMessages().iterator(), RoadPropertyKeys.GATE__TRUCK_VISIT_CREATED_INFO_WARNINGS);
            }
        }
        return tasksFailed;
    }
}
