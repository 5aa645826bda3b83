package com.talbero.road.ulc.server.application.controller.form;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.portal.context.ArgoUserContext;
import com.talbero.argo.presentation.ui.event.listener.ConsoleSelectionUIEventListener;
import com.talbero.argo.ulc.server.application.controller.form.IInspectorPanel;
import com.talbero.argo.util.ArgoGroovyUtils;
import com.talbero.argo.util.CustomGroovyInvoker;
import com.talbero.cargo.InventoryCargoField;
import com.talbero.framework.FrameworkLabelPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.entity.EntityId;
import com.talbero.framework.metafields.entity.EntityIdFactory;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.lovs.key.IDomainQueryLovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.event.listener.ICarinaUIEventListener;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaActionListener;
import com.talbero.framework.ulc.server.application.controller.navigation.NodeNavigationListener;
import com.talbero.framework.ulc.server.application.controller.panel.AbstractLazyPanelController;
import com.talbero.framework.ulc.server.application.view.FrameworkIcons;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.OpenInDialogFormWidget;
import com.talbero.framework.ulc.server.application.view.message.MessageDialog;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.ulc.server.security.ISecurablePanel;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.IRoadGroovyConsts;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.portal.IRoadBizFacade;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.road.presentation.GateScopeChangeHandler;
import com.talbero.road.presentation.RoadDelegate;
import com.talbero.road.presentation.ui.IGateFormController;
import com.talbero.road.presentation.ui.IGateStageFormEventHandler;
import com.talbero.road.ulc.server.application.view.component.TranCargoLotsFormWidget;
import com.talbero.road.ulc.server.application.view.component.TranStagesForTroublePanel;
import com.talbero.road.ulc.server.application.view.form.GateFormView;
import com.talbero.road.web.RoadGuiMetafield;
import com.talbero.security.authorization.IDecisionManager;
import com.talbero.security.authorization.securable.ISecurableObject;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCDialog;
import com.ulcjava.base.application.event.ActionEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.log4j.Logger;

public class GateFormViewController extends AbstractLazyPanelController implements IRoadGroovyConsts, IGateFormController {




    /**
     * Requests equipment for a delivery group and, on success, shows the transaction panel filled
     * from the returned transaction. The request carries the group id, truck license number,
     * equipment type id and gate id.
     */
    private void selectEquipmentFromXpsByGroup(String inGrpId) {
        String truckLicenseNbr = null;
        String eqTypeId = null;

        EntityId entityId = EntityIdFactory.valueOf("Group");
        List<Serializable> gKeys = new ArrayList<Serializable>();
        Map args = new HashMap();

        // The delivery-group validation script runs only when a truck visit details key exists.
        // Without one, selection goes straight to the equipment request below.
        if (_tvdtlsGkey != null) {
            // only original scan will have tv dtls gkey , driver scan may not have
            args.put("TruckVisitDetailsGkey", _tvdtlsGkey);
            args.put("DeliveryGroupId", inGrpId);
            try {

                UlcRequestContext requestContext = UlcRequestContextFactory.currentUlcRequestContext();
                if (requestContext != null) {
                    UserContext userContext = requestContext.getUserContext();
                    String groovyClass = "ValidateDelGroupGroovyImpl";
                    String groovy = ArgoGroovyUtils.getGroovyScript(groovyClass);
                    if (groovy != null) {
                        CustomGroovyInvoker.invokeCustomGroovy(groovy,
                                new Class[]{EntityId.class, List.class, Map.class},
                                new Object[]{entityId, gKeys, args}, groovyClass, "execute", userContext);

                    } else {
                        LOGGER.info("Could not find groovy " + groovyClass);
                    }
                }

            } catch (BizViolation bizViolation) {
                MessageDialog.showMessageDialog(bizViolation, bizViolation.getMessageKey(), bizViolation.getMessageKey());
                return;
            } catch (BizFailure bizFailure) {
                MessageDialog.showMessageDialog(bizFailure, bizFailure.getMessageKey(), bizFailure.getMessageKey());
                return;
            }
        }
        IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");

        MessageCollector mc1 = MessageCollectorFactory.createMessageCollector();
        eqTypeId = roadBizFacade.getTranEqTypeId(getUserContext(), mc1, _tvdtlsGkey);
        IMetafieldForm truckForm = _view.getTruckPanel().getForm();
        IFormWidget truckLicNbrWidget = truckForm.getFormWidget(RoadField.TVDTLS_TRUCK_LICENSE_NBR);
        // The truck panel may lack the license field; the request then carries a null license
        // number.
        if (truckLicNbrWidget != null) {
            truckLicenseNbr = (String) truckLicNbrWidget.getValue();
        }
        BizRequest req = new BizRequest(getUserContext());
        req.setParameter(RoadField.TRAN_GROUP_ID.getFieldId(), inGrpId);
        req.setParameter(RoadField.TVDTLS_TRUCK_LICENSE_NBR.getFieldId(), truckLicenseNbr);
        req.setParameter(ArgoRefField.EQTYP_ID.getFieldId(), eqTypeId);
        req.setParameter(RoadField.GATE_ID.getFieldId(), _gateId);
        BizResponse response = RoadDelegate.executeBizRequest(req, "rodSelectEqByGrpId");
        MessageCollector mc2 = ArgoUtils.createMessageCollector(response.getMessages().iterator());
        // Errors are matched in a fixed order: the TPC error first, then the no-matching-equipment
        // message. Every other error falls back to the generic message. Each branch returns, so
        // the transaction panel is shown only for an error-free response.
        if (mc2.hasError()) {
            if (mc2.containsMessage(ArgoPropertyKeys.XPS_TPC_ERROR)) {
                MessageDialog.showMessageDialog(mc2, ArgoPropertyKeys.XPS_TPC_ERROR, ArgoPropertyKeys.XPS_TPC_ERROR);
                return;
            } else if (mc2.containsMessage(RoadPropertyKeys.GATE__NO_DE_WITH_DESIRED_CHARACTERISTICS)) {
                MessageDialog.showMessageDialog(mc2, RoadPropertyKeys.GATE__NO_DE_WITH_DESIRED_CHARACTERISTICS,
                        RoadPropertyKeys.GATE__NO_DE_WITH_DESIRED_CHARACTERISTICS);
                return;

            } else {
                MessageDialog.showMessageDialog(mc2, RoadPropertyKeys.GATE__XPS_GENERIC_ERROR,
                        RoadPropertyKeys.GATE__XPS_GENERIC_ERROR);
                return;
            }
        }
        // A response without a truck transaction value object leaves the view unchanged.
        ValueObject inVao = response.getValueObject(TruckTransaction.class.getName());
        if (inVao != null) {
            _view.showTransactionPanelAfterSelectionByGroup(inVao);
        }

    }

    /**
     * After a scan at any stage but IN, auto-selects a transaction and reloads the truck visit by
     * that transaction key. Returns the selected key, or null at an IN stage.
     */
    private Long autoPopulateTransactionAfterScan(final ValueObject inTvdtlsVao) {

        Long tranGkey = null;
        String stageId = _stageId;
        GateStageTypeEnum gateStageType = null;
        String gateStageTypeId = null;
        CachedGateConfiguration gateConfig = _view.getGateConfiguration();
        if (gateConfig != null) {
            CachedGateStage stage = gateConfig.getStage(stageId);
            gateStageType = stage.getStageType();
            gateStageTypeId = gateStageType.getKey();
        }
        // With no gate configuration the stage type stays null. Null is not IN, so the outgate
        // auto-selection still runs. Only a configured IN stage skips it and returns null.
        if (!GateStageTypeEnum.IN.equals(gateStageType)) {

            tranGkey = _view.autoSelectTranForAutoPopulationAtOutgate(inTvdtlsVao);
            readTruckVisit(null, null, null, tranGkey, null, null, null);
        }
        return tranGkey;

    }

    /**
     * Builds a listener that refreshes the console id whenever a console is selected.
     */
    private ICarinaUIEventListener createConsoleSelectionListener() {
        ICarinaUIEventListener listener = new ConsoleSelectionUIEventListener() {
            public void onEvent() {
                _view.setConsoleId();
                //If a console has been selected (and polling timer is running) enable the stop polling timer button.
                if (_view.getStopPollingTimerButton() != null && ((ArgoUserContext) FrameworkPresentationUtils.getUserContext()).getConsoleGkey() != null) {
                    _view.getStopPollingTimerButton().setEnabled(true);
                }
            }
        };
        // The list is created on first use. Each call adds another listener, so every listener
        // created here stays referenced by the controller.
        if (_uiListeners == null) {
            _uiListeners = new ArrayList<ICarinaUIEventListener>();
        }
        _uiListeners.add(listener);
        return listener;
    }


    private void showTroubleTransactionStagesDialog(Long inTranGkey) {
        // Every call builds a fresh dialog and replaces the field, so the OK listener hides
        // whichever dialog was created last.
        createTroubleTransactionStagesDialog(inTranGkey);
        _dialog.setVisible(true);
    }

    private void createTroubleTransactionStagesDialog(Long inTranGkey) {
        ULCBoxPane pane = new ULCBoxPane(true);
        _dialog = ViewHelper.createDialog(pane, "Trouble Transaction Stages", true);
        ULCButton okButton = ViewHelper.createButton(FrameworkLabelPropertyKeys.LABEL_ACTION_OK, FrameworkIcons.OK_16x16_NORMAL);
        okButton.addActionListener(new AbstractCarinaActionListener() {
            @Override
            protected void safeActionPerformed(ActionEvent inEvent) {
                _dialog.setVisible(false);
            }
        });
        ULCBoxPane buttonPane = new ULCBoxPane(2, 2);
        // In the 2 by 2 pane the OK button takes cell (1,1), aligned right and centered.
        buttonPane.set(1, 1, ULCBoxPane.BOX_RIGHT_CENTER, okButton);
        // The stages panel is added before the button pane, so it comes ahead of the OK button. If
        // the user lacks access, the pane holds only the button.
        addTranStagesPanel(pane, new TranStagesForTroublePanel(inTranGkey));
        pane.add(ULCBoxPane.BOX_CENTER_CENTER, buttonPane);
    }

    private void addTranStagesPanel(final ULCBoxPane boxPane, final IInspectorPanel inSubPanel) {
        // Panels that are not securable, or whose secured object is null, are always added. A
        // securable panel is added only if the role decision manager allows the current user.
        // Otherwise it is left out with a debug log.
        if (inSubPanel instanceof ISecurablePanel) {
            ISecurableObject securedObject = ((ISecurablePanel) inSubPanel).getSecuredObject();
            if (securedObject != null) {// securedObject == null means its like a blank panel, always display
                UlcRequestContext ulcRequestContext = UlcRequestContextFactory.currentUlcRequestContext();
                IDecisionManager accessDecisionManager = (IDecisionManager) PortalApplicationContext.getBean("roleDecisionManager");
                boolean isAllowed = accessDecisionManager.isAllowed(ulcRequestContext.getUserContext(), securedObject);

                if (!isAllowed) {
                    LOGGER.debug("addSubPanel: " + inSubPanel + " skipped since user does not have privilege");
                    return;
                }
            }
        }
        boxPane.add(inSubPanel.getComponent());
    }

    /**
     * False when the view has no gate configuration.
     */
    private boolean isMultiStageTroubleEnabled() {
        Boolean enabled = false;
        CachedGateConfiguration gateConfig = _view.getGateConfiguration();
        if (gateConfig != null) {
            enabled = gateConfig.isMultiStageTroubleEnabled();
        }
        return enabled;
    }


    /**
     * Adjust the BL lookup and tran cargo lots dialog widget to the transaction subtype; for subtypes other than
     * DB and RB the cargo lots button is disabled.
     */
    private void refreshCargoLotWidget(TranSubTypeEnum inSubType) {
        if (inSubType != null) {
            if (inSubType.equals(TranSubTypeEnum.DB) || inSubType.equals(TranSubTypeEnum.RB)) {
                IFormWidget tranCargoLotsWidget = _view.getTransactionPanel(inSubType).getForm().getFormWidget(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO);
                ICarinaLovWidget tranBlWidget = (ICarinaLovWidget) _view.getTransactionPanel(inSubType).getForm().getFormWidget(RoadGuiMetafield.TRAN_BL);

                if (tranBlWidget != null) {
                    UnitCategoryEnum blCategory = null;
                    if (inSubType.equals(TranSubTypeEnum.RB)) {
                        blCategory = UnitCategoryEnum.IMPORT;
                    } else if (inSubType.equals(TranSubTypeEnum.DB)) {
                        blCategory = UnitCategoryEnum.EXPORT;
                    }

                    MetafieldId lineId = MetafieldIdFactory.getCompoundMetafieldId(InventoryCargoField.BL_LINE_OPERATOR, ArgoRefField.BZU_ID);
                    MetafieldId carrierVisitId = MetafieldIdFactory.getCompoundMetafieldId(InventoryCargoField.BL_CARRIER_VISIT, ArgoField.CV_ID);
                    DomainQuery dq = QueryUtils.createDomainQuery("BillOfLading")
                            .addDqField(InventoryCargoField.BL_NBR)
                            .addDqField(lineId)
                            .addDqField(carrierVisitId)
                            .addDqPredicate(PredicateFactory.eq(InventoryCargoField.BL_COMPLEX, ContextHelper.getComplexKey(PresentationContextUtils.getRequestContext())));
                    if (blCategory != null) {
                        // The predicate excludes a category rather than selecting it. For RB,
                        // bills of lading of every category except IMPORT are offered; for DB,
                        // every category except EXPORT. All lookups are limited to the current
                        // complex.
                        dq.addDqPredicate(PredicateFactory.ne(InventoryCargoField.BL_CATEGORY, blCategory));
                    }
                    IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(dq);

                    // The key is replaced only when it differs, so an unchanged subtype leaves the
                    // widget's existing lookup in place.
                    if (tranBlWidget.getLovKey() == null || !tranBlWidget.getLovKey().equals(lovKey)) {
                        tranBlWidget.setLovKey(lovKey);
                    }
                }


                if (tranCargoLotsWidget != null && tranCargoLotsWidget instanceof OpenInDialogFormWidget) {

                    OpenInDialogFormWidget cargoLotsDialogWidget = (OpenInDialogFormWidget) tranCargoLotsWidget;
                    if (cargoLotsDialogWidget.getWrappedWidget() != null && cargoLotsDialogWidget.getWrappedWidget() instanceof TranCargoLotsFormWidget) {
                        TranCargoLotsFormWidget cargoLotsWidget = (TranCargoLotsFormWidget) cargoLotsDialogWidget.getWrappedWidget();
                        cargoLotsWidget.updateLayoutForTranSubtype(inSubType);

                    }

                    // The empty and filled labels get the same key. The button text is also set
                    // directly, so the visible label changes at once.
                    if (inSubType.equals(TranSubTypeEnum.DB)) {
                        cargoLotsDialogWidget.setNonNullValueButtonLabel(RoadPropertyKeys.LABEL_LOAD_CARGO_LOTS);
                        cargoLotsDialogWidget.setNullValueButtonLabel(RoadPropertyKeys.LABEL_LOAD_CARGO_LOTS);
                        String label = ViewHelper.getTranslation(RoadPropertyKeys.LABEL_LOAD_CARGO_LOTS);
                        cargoLotsDialogWidget.getOpenButton().setText(label);
                    } else if (inSubType.equals(TranSubTypeEnum.RB)) {
                        cargoLotsDialogWidget.setNonNullValueButtonLabel(RoadPropertyKeys.LABEL_UNLOAD_CARGO_LOTS);
                        cargoLotsDialogWidget.setNullValueButtonLabel(RoadPropertyKeys.LABEL_UNLOAD_CARGO_LOTS);
                        String label = ViewHelper.getTranslation(RoadPropertyKeys.LABEL_UNLOAD_CARGO_LOTS);
                        cargoLotsDialogWidget.getOpenButton().setText(label);
                    }
                }

                
            } else {
                // Other subtypes only disable the cargo lots button, and only when the panel and
                // its form exist. A null subtype changes nothing at all.
                if (_view.getTransactionPanel(inSubType) != null && _view.getTransactionPanel(inSubType).getForm() != null) {
                    IFormWidget tranCargoLotsWidget = _view.getTransactionPanel(inSubType).getForm().getFormWidget(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO);
                    if (tranCargoLotsWidget != null && tranCargoLotsWidget instanceof OpenInDialogFormWidget) {

                        OpenInDialogFormWidget cargoLotsDialogWidget = (OpenInDialogFormWidget) tranCargoLotsWidget;
                        cargoLotsDialogWidget.getOpenButton().setEnabled(false);

                    }
                }

            }
        }
    }


    /**
     * Read all stage trouble messages associated with the tran gkey
     *
     * @param inTranGkey
     * @return the message strings in the context
     */
    private BizResponse readStageTroubleMessages(Long inTranGkey, String inStageId) {
        BizRequest req = new BizRequest(getUserContext());
        req.setParameter(RoadField.TRAN_GKEY.getFieldId(), inTranGkey);
        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), inStageId);
        // The response is returned as is; callers must inspect its messages themselves.
        BizResponse response = RoadDelegate.executeBizRequest(req, "rodLoadTranStageTroubleMessages");
        return response;
    }

    private boolean isMoreTroubleStagesToResolve(Long inTranGkey, String inStageId) {
        Boolean returnValue = false;
        //if stage is trouble compute next stage to resolve  if any
        if(CachedGateStage.isTrouble(inStageId)){
            String nextTroubleStageId = _view.readTransactionStages(inTranGkey, null);
            // True exactly when readTransactionStages yields a non-null stage id.
            returnValue = nextTroubleStageId != null;
        }
        return  returnValue;
    }

    private boolean hasVisitTrouble() {
        Boolean hasVisitTrouble = false;
        // Without a truck visit details key the visit counts as having no trouble.
        if (_tvdtlsGkey != null) {
            hasVisitTrouble = (Boolean) ViewHelper.getEntityFieldValue("TruckVisitDetails", _tvdtlsGkey, RoadField.TVDTLS_HAS_VISIT_TROUBLE);

        }

        return hasVisitTrouble;

    }

    /**
     * Passes the bundle number and damage holders straight to the view.
     */
    public void populateBundleDamagesVaosFromInsp(String inBundleNbr, ValueHolder[] inDmgsVaos) {
        _view.setBundleDamagesValueHolderFromInsp(inBundleNbr, inDmgsVaos);
    }

    public boolean isTruckIdUnique() {
        return RoadConfig.TRUCK_ID_IS_UNIQUE.isOn(getUserContext());
    }

    @Override
    public void setGateStageFormHandler(IGateStageFormEventHandler inHandler) {
        _handler = inHandler;
    }

    public boolean isTroubleStage(){
        return CachedGateStage.isTrouble(_stageId);
    }

    private int _truckPollingInterval = 15000;
    private int _scalePollingInterval = 5000;

    /**
     * Gate id, stage id and base form id are fixed for the life of the controller.
     */
    private final String _gateId;
    private Long _gateGkey;
    private final String _stageId;
    private String _effectiveStageId;
    private final String _baseFormId;

    private GateFormView _view;

    private NodeNavigationListener _navigationListener;
    private Map<IMetafieldFormView, GateFormViewTransactionPopulator> _transactionPopulators;
    private GateFormViewTruckPopulator _truckPopulator;
    /**
     * May be null after a driver scan, as noted in the group selection, so several methods here
     * branch on it being null.
     */
    private Long _tvdtlsGkey;
    private Long _tranGkey, _tranNbr;


    private final static Logger LOGGER = Logger.getLogger(GateFormViewController.class);

    GateFormViewInfoCommand _infoButtonListener = null;
    private String _lblSuspendStage;
    private boolean _isManualOprDlgVisible = false;
    private ULCDialog _dialog;
    private boolean _isErrorInScan = false;
    private boolean _isTranPanelLoading = false;
    private boolean _overrideTranErrors = false;
    private boolean _overrideTvErrors = false;
    /**
     * Held in a set, so a print dialog is never tracked twice.
     */
    private Set<ULCDialog> _openPrintDialogs = new HashSet<ULCDialog>();

    private List<ICarinaUIEventListener> _uiListeners;
    private IGateStageFormEventHandler _handler;
    private GateScopeChangeHandler _scopeChangeHandler;

    private List _truckErrorMessages;


}
