/*
 * Runs a lane monitor panel that picks a gate lane, opens that lane's configured gate stage form,
 * and marks the lane as PROCESSING. Polling for lane updates runs in a companion button form
 * controller. It is stopped while a form is open and restarted when the form closes, unless the
 * user stopped it by hand. A lane comes either from the lane already held in _laneGkey or from the
 * business facade, filtered by the query behind the lane table. The _node field holds the
 * navigation entry that was opened, and _laneGkey holds the lane being worked on. The close
 * handler passed to the form command releases both: it closes the node, asks the facade to
 * reassess the lane, clears _laneGkey and may restart polling.
 */
package com.talbero.road.presentation.ui.panel;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.LaneTruckStatusEnum;
import com.talbero.argo.presentation.ConsoleProvider;
import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.navigation.INavigationManager;
import com.talbero.framework.presentation.navigation.NavigationUtils;
import com.talbero.framework.presentation.table.ISharedUiTableManagerAware;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.presentation.ui.panel.DefaultCarinaPanelController;
import com.talbero.framework.presentation.view.ISharedUiTableManager;
import com.talbero.framework.ulc.server.application.navigation.INavigation;
import com.talbero.framework.ulc.server.application.navigation.NavigationId;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.portal.IRoadBizFacade;
import com.talbero.road.presentation.command.ConfigurableGateFormCommand;
import com.talbero.road.presentation.ui.IGateFormController;
import com.talbero.road.presentation.ui.IGateStageFormEventHandler;
import com.talbero.road.presentation.ui.MultiFacilityFormController;

import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class MultiFacilityPanelController extends DefaultCarinaPanelController {

    /**
     * Finds the button form controller among the sub-panels after the parent builds its
     * components, and starts polling only when ConsoleProvider returns a console key.
     */
    @Override
    public Object createComponents(@NotNull String inVariformId, @NotNull Map<String, Object> inArguments) {
        Object components = super.createComponents(inVariformId, inArguments);
        setMultiFacilityFormController();
        Long consoleGkey = ConsoleProvider.getConsole(null, null);
        if (consoleGkey != null) {
            _multiFacilityFormController.startPolling();
            LOGGER.debug(getUserId() + ": Polling started");
        }

        return components;
    }

    /**
     * Keeps working on the lane already held, and asks the facade for a new lane only when none is
     * held. When no lane is found, the null goes on and ends in a warning in openGateStageForLane.
     * Example: nothing held, facade returns 7, so processLane(7) opens lane 7 at once.
     */
    public void fetchNextTruckAndOpenStage() {
        LOGGER.debug(getUserId() + ": Fetching Next Truck To Process");

        Long laneGkey = _laneGkey != null ? _laneGkey : selectLaneToProcess();

        processLane(laneGkey);
    }

    /**
     * Asks for confirmation only when a different lane is already held. If lane 5 is held and lane
     * 9 arrives, the user sees both lane ids. YES closes the current form and opens lane 9. NO
     * leaves lane 5 and its form as they are. When the lanes match or nothing is held, the lane
     * opens directly.
     */
    private void processLane(Long inLaneGkey) {
        if (_laneGkey != null && !_laneGkey.equals(inLaneGkey)) {
            final String newLaneId = getLaneId(inLaneGkey);
            String oldLaneId = getLaneId(_laneGkey);
            // The old lane id, then the new one, fill the message arguments in that order.
            OptionDialog.showMessage(RoadPropertyKeys.GATE__PROCESS_DIFFERENT_LANE, new Object[]{oldLaneId, newLaneId},
                                     RoadPropertyKeys.PROCESS_DIFFERENT_LANE, "questionMessage", ButtonTypes.YES_NO,
                                     new AbstractCarinaOptionCommand() {
                                         @Override
                                         protected void safeExecute(ButtonType inOption) {
                                             if (ButtonType.YES.equals(inOption)) {
                                                 LOGGER.debug(getUserId() + ": User attempts to process another lane " +
                                                                      newLaneId);

                                                 // The current gate node is closed before the new
                                                 // lane's form is opened.
                                                 closeGateStage();

                                                 openGateStageForLane(inLaneGkey);
                                             }
                                         }
                                     }
            );
        } else {
            openGateStageForLane(inLaneGkey);
        }
    }

    /**
     * A null lane only logs a warning. Nothing is stored and polling is left as it was.
     */
    private void openGateStageForLane(Long inLaneGkey) {
        if (inLaneGkey == null) {
            LOGGER.warn(getUserId() + ": No Lane To Process");
        } else {
            // Stored before the form opens, because updateLaneTruckStatus and notifyLaneSelection
            // read the lane from this field rather than from a parameter.
            _laneGkey = inLaneGkey;

            // Polling stays stopped while a lane form is open. It is restarted below if no form
            // opens, or by the close handler.
            _multiFacilityFormController.stopPolling();

            MetafieldIdList fields = new MetafieldIdList(new MetafieldId[]{ArgoField.LANE_ID, RoadField.GATELN_GATE,
                                                         RoadField.GATELN_STAGE_ID});

            // A single entity fetch supplies the gate key and stage id that choose the form, plus
            // the lane id for logging.
            ValueObject fieldVao = FrameworkPresentationUtils.getEntityFieldValues("GateLane", _laneGkey, fields, false);
            Long gateGkey = fieldVao.getFieldLong(RoadField.GATELN_GATE);
            String stageId = fieldVao.getFieldAsString(RoadField.GATELN_STAGE_ID);
            String laneId = fieldVao.getFieldAsString(ArgoField.LANE_ID);

            LOGGER.debug(getUserId() + ": Lane Selected " + laneId);

            // Order matters: open the form, then mark the lane PROCESSING, then notify. If
            // openGateStage opens nothing, the lane is released and polling resumes.
            openGateStage(gateGkey, stageId, null, inLaneGkey);
            // openGateStage assigns _node before it returns early, so this repeats its test to
            // tell whether a gate form actually opened.
            if (_node == null || !(_node.getCommand() instanceof ConfigurableGateFormCommand)) {
                _laneGkey = null;
                // Polling resumes only if the user had not stopped it by hand.
                if (!_multiFacilityFormController.isPollingManuallyStopped()) {
                    _multiFacilityFormController.startPolling();
                }
                return;
            }
            updateLaneTruckStatus(LaneTruckStatusEnum.PROCESSING);
            notifyLaneSelection();
        }
    }

    /**
     * Opens a stage form that is tied to neither a truck visit nor a lane.
     */
    public void openGateStage(Long inGateGkey, String inStageId) {
        openGateStage(inGateGkey, inStageId, null, null);
    }

    /**
     * Finds the navigation node from the facade's menu text for the gate and stage, and stops when
     * no node exists or its command is not a configurable gate form. _node is overwritten in both
     * cases.
     */
    public void openGateStage(Long inGateGkey, String inStageId, Long inTvdtlsGkey, Long inLaneGkey) {
        LOGGER.debug(getUserId() + ": Opening Gate Form");

        NavigationId navigationId = deriveGateMenuId(inGateGkey, inStageId);
        _node = NavigationUtils.getNode(navigationId);
        if (_node == null || !(_node.getCommand() instanceof ConfigurableGateFormCommand)) {
            return;
        }

        final IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean(
                "roadBizFacade");

        final MessageCollector mc = MessageCollectorFactory.createMessageCollector();

        final UserContext uc = FrameworkPresentationUtils.getUserContext();

        roadBizFacade.getGateMenuTitle(uc, mc, inGateGkey, inStageId);

        String gateId = (String) FrameworkPresentationUtils.getEntityFieldValue("Gate", inGateGkey, RoadField.GATE_ID);

        // Gets a gateFormCommand bean from the request context with the form id, gate id, stage
        // id, node text, truck visit details key, lane key and the close handler as its
        // construction arguments.
        ConfigurableGateFormCommand gateCmd = (ConfigurableGateFormCommand) PresentationContextUtils.getRequestContext()
                                                                                                    .getListableBeanFactory()
                                                                                                    .getBean(
                                                                                                            "gateFormCommand",
                                                                                                            new Object[]{"FORM_TRUCK_VISIT",
                                                                                                                         gateId, inStageId,
                                                                                                                         _node.getText(),
                                                                                                                         null,
                                                                                                                         null,
                                                                                                                         inTvdtlsGkey,
                                                                                                                         inLaneGkey,
                                                                                                                         getGateStageFormEventHandler()});

        // Records which navigation node this command belongs to before it runs.
        gateCmd.setAttribute("nodeNavigationId", navigationId.getName());
        gateCmd.execute();
    }

    /**
     * Passes the lane table's active filter to the facade. The query is null when the lane table
     * sub-panel is absent.
     */
    private Long selectLaneToProcess() {
        DomainQuery domainQuery = getActiveQueryForLanesTableView();
        LOGGER.debug(getUserId() + ": Domain Query for the active filter from the Gate Lane Tab :" + domainQuery);

        final IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean(
                "roadBizFacade");

        final MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        return roadBizFacade.getLaneToProcess(FrameworkPresentationUtils.getUserContext(), mc, domainQuery);
    }

    private DomainQuery getActiveQueryForLanesTableView() {
        VariformUiCommand gateLaneVariformCommand = getCommandBelongingToSubPanel("ROD_MULTI_FACILITY_TABLE_GATE_LANE");
        if (gateLaneVariformCommand == null) {
            return null;
        }
        // The lane table command's controller attribute is cast to get at its shared table
        // manager.
        ISharedUiTableManagerAware lanesTableViewController = (ISharedUiTableManagerAware)gateLaneVariformCommand.getAttribute("controller");
        ISharedUiTableManager sharedUiTableManager = lanesTableViewController.getSharedUiTableManager();


        //Query for filter applied by user
        return (DomainQuery) sharedUiTableManager.createQuery();
    }

    /**
     * Writes the truck status onto the lane in _laneGkey. A failed update is shown to the user in
     * a dialog, not thrown, so the caller carries on.
     */
    private void updateLaneTruckStatus(LaneTruckStatusEnum inLaneTruckStatusEnum) {
        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(ArgoField.LANE_TRUCK_STATUS, inLaneTruckStatusEnum);

        BizResponse response = CrudDelegate.requestUpdate(FrameworkPresentationUtils.getUserContext(),
                                                          "GateLane", _laneGkey, fcs);

        if (response.hasError()) {
            MessageDialog.showMessageDialog(response,
                                            FrameworkUiPropertyKeys.FAILURE__UPDATE_VERBOSE,
                                            FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
        }
    }

    /**
     * Tells the facade which lane was selected. It runs only after the lane has been marked
     * PROCESSING.
     */
    private void notifyLaneSelection() {
        LOGGER.debug(getUserId() + ": Notifying Lane Selection");
        final IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean(
                "roadBizFacade");

        final MessageCollector mc = MessageCollectorFactory.createMessageCollector();

        roadBizFacade.notifyLaneSelection(FrameworkPresentationUtils.getUserContext(), mc, _laneGkey);
    }

    /**
     * Has the facade re-derive the status of the held lane, used once its form closes.
     */
    private void reassessLaneTruckStatus() {
        final IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean(
                "roadBizFacade");

        final MessageCollector mc = MessageCollectorFactory.createMessageCollector();

        final UserContext uc = FrameworkPresentationUtils.getUserContext();

        roadBizFacade.reassessLaneTruckStatus(uc, mc, _laneGkey);
    }

    /**
     * Closes the stored node in the session's navigation manager. _node itself is not cleared.
     */
    private void closeGateStage() {
        if (_node != null) {
            getNavigationManager().closeNode(_node);
        }
    }

    /**
     * Builds the callback handed to the gate form command for when its form closes. The lane
     * status is reassessed before _laneGkey is cleared, because the reassessment reads that field.
     * Polling restarts only if the button form controller was found and the user did not stop
     * polling by hand.
     */
    private IGateStageFormEventHandler getGateStageFormEventHandler() {
        return new IGateStageFormEventHandler() {

            @Override
            public void handle() {
                closeGateStage();

                reassessLaneTruckStatus();

                _laneGkey = null;

                LOGGER.debug(getUserId() + ": Gate Form Closed");

                if (_multiFacilityFormController != null &&
                        !_multiFacilityFormController.isPollingManuallyStopped()) {
                    LOGGER.debug(getUserId() + ": Polling Restarted");
                    _multiFacilityFormController.startPolling();
                }
            }
        };
    }

    private void disposeGateFormController() {
    }

    private String getUserId() {
        return FrameworkPresentationUtils.getUserContext().getUserId();
    }

    /**
     * Leaves the field unchanged when the button form sub-panel or its controller attribute is
     * missing.
     */
    private void setMultiFacilityFormController() {
        VariformUiCommand command = getCommandBelongingToSubPanel("ROD_FORM_MULTI_FACILITY_BUTTON_FORM");
        if (command != null && command.getAttribute("controller") != null) {
            _multiFacilityFormController = (MultiFacilityFormController) command.getAttribute("controller");
        }
    }

    /**
     * Closes any open gate form before the parent disposes the panel.
     */
    @Override
    public void dispose() {
        LOGGER.debug(getUserId() + ": Multi Facility Lane Monitor Closed");
        closeGateStage();
        disposeGateFormController();
        super.dispose();
    }

    /**
     * Returns null for a null key without querying. Otherwise it reads only the lane id field.
     */
    private static String getLaneId(Long inLaneGkey) {
        if (inLaneGkey == null) {
            return null;
        }
        MetafieldIdList fields = new MetafieldIdList(new MetafieldId[]{ArgoField.LANE_ID});
        ValueObject fieldVao = FrameworkPresentationUtils.getEntityFieldValues("GateLane", inLaneGkey, fields, false);
        return fieldVao.getFieldAsString(ArgoField.LANE_ID);
    }

    /**
     * True only when the node last stored by openGateStage is one of the navigation manager's open
     * nodes, compared with equals.
     */
    public boolean isNodeOpened() {
        INavigation[] openNodes = getNavigationManager().getOpenNodes();
        for (INavigation navigation : openNodes) {
            if (navigation.equals(_node)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The facade's menu text for the gate and stage is used directly as the navigation id name.
     */
    private static NavigationId deriveGateMenuId(Long inGateGkey, String inStageId) {
        IRoadBizFacade roadBizFacade = (IRoadBizFacade)
                PortalApplicationContext.getBean("roadBizFacade");

        MessageCollector mc = MessageCollectorFactory.createMessageCollector();

        UserContext uc = FrameworkPresentationUtils.getUserContext();

        String menuId = roadBizFacade.getMenuTextForGateStage(uc, mc,
                                                              inGateGkey, inStageId);

        return NavigationId.getInstance(menuId);
    }

    private static INavigationManager getNavigationManager() {
        return (INavigationManager) FrameworkPresentationUtils.getSessionLocalBean(
                "navigationManager");
    }

    private static final Logger LOGGER = Logger.getLogger(MultiFacilityPanelController.class);

    /**
     * Node found by the last openGateStage lookup. It may hold a node whose command is not a gate
     * form.
     */
    private INavigation _node;

    /**
     * Lane being processed. It is null when idle, and it is cleared when no form opens or when the
     * form closes.
     */
    private Long _laneGkey;

    private IGateFormController _gateFormController;

    /**
     * Owner of polling, set from the button form sub-panel and null if that sub-panel was not
     * found.
     */
    private MultiFacilityFormController _multiFacilityFormController;
}
