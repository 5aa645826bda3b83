/*
 * Drives a timer-backed monitor form whose polling ticks ask the panel controller to fetch the
 * next truck and open a stage. beforeRender takes the panel controller from the parent command.
 * configureButtonPane swaps the default buttons for start/stop polling, next truck and, when
 * security grants it, open stage. The next-truck button is enabled only while the timer is
 * stopped. A manual stop is recorded in a flag, so a console-selection event restarts polling only
 * if the user did not stop it. The console listener is registered while the button pane is
 * configured and is disposed along with the form.
 */
package com.talbero.road.presentation.ui;

import com.talbero.argo.presentation.ui.event.listener.ConsoleSelectionUIEventListener;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.IDisposable;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.command.WidgetValuesCollectorCommand;
import com.talbero.framework.presentation.ui.AbstractTimerEnabledFormController;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.IDialogCallback;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaEventListener;
import com.talbero.framework.presentation.ui.event.listener.ICarinaUIEventListener;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.PresentationViewHelper;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.presentation.ui.panel.MultiFacilityPanelController;
import com.talbero.road.web.RoadGuiMetafield;

import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.util.StringUtils;

/**
 * This class represents the Multi Facility form controller
 *
 */
public class MultiFacilityFormController extends AbstractTimerEnabledFormController {

    /**
     * {@inheritDoc}
     */
    @Override
    public void beforeRender() {
        LOGGER.debug(getUserId() + ": Opened MultiFacilityLane Monitor");
        super.beforeRender();
        // This runs after the base render setup, so the controller is in place before a timer tick
        // or button click uses it.
        setPanelController();
    }

    private void setPanelController() {
        // The parent command carries the panel controller under the "controller" attribute. If the
        // command or the attribute is missing, _panelController keeps its previous value.
        VariformUiCommand command = (VariformUiCommand) getAttribute("parent");
        if (command != null && (command.getAttribute("controller")) != null) {
            _panelController = (MultiFacilityPanelController) command.getAttribute(
                    "controller");
        }
    }


    @Override
    protected void configureButtonPane() {
        super.configureButtonPane();
        // The return value is not used here, because the listener is also kept in
        // _consoleSelectionListener for dispose.
        createConsoleSelectionListener();
        addStartStopPollingButton();
        addNextTruckButton();
        addOpenStageButton();
        // This runs after super.configureButtonPane has added the defaults. The custom buttons use
        // their own action keys, so removing the defaults does not touch them.
        removeDefaultButtons();
    }

    /**
     * Removes {@link com.talbero.framework.presentation.util.FrameworkUserActions#INFO},
     * {@link com.talbero.framework.presentation.util.FrameworkUserActions#EXECUTE}
     * {@link com.talbero.framework.presentation.util.FrameworkUserActions#CANCEL} and
     * {@link com.talbero.framework.presentation.util.FrameworkUserActions#HELP} because corresponding to
     * MultiFacilityFormController they are not required
     */
    private void removeDefaultButtons() {
        getFormButtonView().removeButton(FrameworkUserActions.INFO);
        getFormButtonView().removeButton(FrameworkUserActions.EXECUTE);
        getFormButtonView().removeButton(FrameworkUserActions.CANCEL);
        getFormButtonView().removeButton(FrameworkUserActions.HELP);
    }

    private void addStartStopPollingButton() {
        // The button starts with the start label, and startPolling and stopPolling swap the label
        // as the timer changes state.
        final CarinaButton startStopPollingButton = PresentationViewHelper.createButton(RoadPropertyKeys.LABEL_START_POLLING, null);
        getFormButtonView().addButton(ArgoUserActions.ROD_START_STOP_POLLING, startStopPollingButton);
        startStopPollingButton.addListener(new AbstractCarinaEventListener() {
            @Override
            protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
                // The toggle follows the timer's actual state rather than the label. The flag
                // records the user's choice so that a console change does not undo a manual stop.
                if (_pollingTimer.isRunning()) {
                    stopPolling();
                    _pollingManuallyStopped = true;
                    LOGGER.debug(getUserId() + ": Manually Stopped Polling");
                } else {
                    startPolling();
                    _pollingManuallyStopped = false;
                    LOGGER.debug(getUserId() + ": Manually Started Polling");
                }
                // After either branch, the next-truck button is enabled exactly when the timer is
                // not running.
                enableDisableNextTruckButton();
            }
        });
    }

    private void enableDisableNextTruckButton() {
        CarinaButton button = getButton(ArgoUserActions.ROD_FETCH_NEXT_TRUCK);
        // If the button is not in the pane, nothing changes.
        if (button != null) {
            button.setEnabled(!_pollingTimer.isRunning());
        }
    }


    private void addNextTruckButton() {
        final CarinaButton nextTruckButton = PresentationViewHelper.createButton(RoadPropertyKeys.LABEL_NEXT_TRUCK, null);
        getFormButtonView().addButton(ArgoUserActions.ROD_FETCH_NEXT_TRUCK, nextTruckButton);
        nextTruckButton.addListener(new AbstractCarinaEventListener() {
            @Override
            protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
                LOGGER.debug(getUserId() + ": Manually Fetched Next Truck");
                // This is the same call the timer makes on each tick, done once on demand.
                _panelController.fetchNextTruckAndOpenStage();
            }
        });
        // The button starts disabled, and only the polling toggle enables it, after it leaves the
        // timer stopped.
        nextTruckButton.setEnabled(false);
    }

    private void addOpenStageButton() {
        // Without this security grant, the open-stage button is not added at all.
        if (!FrameworkPresentationUtils.isGrantedBySecurity(ArgoUserActions.ROD_OPEN_GATE_STAGE,
                "ROD_FORM_OPEN_STAGE")) {
            return;
        }
        final CarinaButton openStageButton = PresentationViewHelper.createButton(RoadPropertyKeys.LABEL_OPEN_STAGE, null);
        getFormButtonView().addButton(ArgoUserActions.ROD_OPEN_GATE_STAGE, openStageButton);
        openStageButton.addListener(new AbstractCarinaEventListener() {
            @Override
            protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
                // Opens the ROD_FORM_OPEN_STAGE value-collector form with an
                // OpenStageCallBackCommand as its actionCommand attribute. Its process method
                // reads the collected values from the map it receives.
                IBaseCommand command = new WidgetValuesCollectorCommand("ROD_FORM_OPEN_STAGE");
                command.setAttribute("actionCommand", new OpenStageCallBackCommand());
                command.execute();
            }
        });
    }

    /**
     * Callback command to handle open stage action.
     */
    private class OpenStageCallBackCommand implements IDialogCallback<Map<String, Object>> {

        /**
         * {@inheritDoc}
         */
        @Override
        public void process(Map<String, Object> inData) {
            // Collected widget values arrive under "formWidgetValues". The gate field is a gkey
            // string, so "42" becomes 42L, while an empty or null gate is passed on as a null
            // gkey. A non-numeric gate string makes Long.valueOf throw NumberFormatException. The
            // stage id is passed on exactly as read.
            ValueObject vao = (ValueObject) inData.get("formWidgetValues");
            String gate = vao.getFieldAsString(RoadGuiMetafield.GATE);
            String stageId = vao.getFieldAsString(RoadGuiMetafield.GATE_STAGE);
            Long gateGkey = null;
            if (StringUtils.hasLength(gate)) {
                gateGkey = Long.valueOf(gate);
            }
            LOGGER.debug(getUserId() + ": Manually Opens a gate stage form");
            _panelController.openGateStage(gateGkey, stageId);
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected int getPollingInterval() {
        // The configured interval is in seconds, read for the current user context, and converted
        // to milliseconds, so a value of 5 gives 5000.
        return ((int) RoadConfig.POLLING_INTERVAL.getValue(FrameworkPresentationUtils.getUserContext())) * 1000;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getInitialDelayInMillis() {
        // The first tick waits one full interval, the same gap as between later ticks.
        return getPollingInterval();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isRepeating() {
        // A repeating timer fires every interval until it is stopped.
        return true;
    }

    /**
     * This method will be called when a polling timer is fired.
     *
     * @param inCarinaUIEvent timer event.
     */
    @Override
    public void safeTimerActionPerformed(CarinaUIEvent inCarinaUIEvent) {
        // Every tick runs the same fetch as the next-truck button.
        _panelController.fetchNextTruckAndOpenStage();
    }

    /**
     * Stops the polling
     */
    public void stopPolling() {
        // Stopping does nothing if there is no timer or it is already stopped, so the label
        // changes only on a real transition.
        if (_pollingTimer != null && _pollingTimer.isRunning()) {
            _pollingTimer.stop();
            setLabelForStartStopPollingButton(RoadPropertyKeys.LABEL_START_POLLING);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startPolling() {
        // Starting does nothing if there is no timer or it is already running. This makes repeated
        // calls from the console listener harmless.
        if (_pollingTimer != null && !_pollingTimer.isRunning()) {
            _pollingTimer.start();
            setLabelForStartStopPollingButton(RoadPropertyKeys.LABEL_STOP_POLLING);
        }
    }

    private void setLabelForStartStopPollingButton(PropertyKey inLabel) {
        // The button is looked up by action key, and the label update is skipped if the button is
        // absent.
        if (getButton(ArgoUserActions.ROD_START_STOP_POLLING) != null) {
            getButton(ArgoUserActions.ROD_START_STOP_POLLING).setLabel(FrameworkPresentationUtils.getTranslation(inLabel));
        }
    }

    /**
     * The user id is used as a prefix on each debug message, so log lines can be told apart per
     * user.
     */
    private String getUserId() {
        return FrameworkPresentationUtils.getUserContext().getUserId();
    }

    /**
     * The console-selection listener reads this to decide whether a console change may restart
     * polling.
     */
    public boolean isPollingManuallyStopped() {
        return _pollingManuallyStopped;
    }

    private ICarinaUIEventListener createConsoleSelectionListener() {
        // The listener is registered with the shared UI event manager, and its reference is kept
        // so dispose can release it.
        _consoleSelectionListener = new ConsoleSelectionUIEventListener() {
            /**
             * Take action when the user changes console.
             */
            @Override
            public void onEvent() {
                // A new console was chosen, so start polling unless the user stopped it.
                if (!isPollingManuallyStopped()) {
                    LOGGER.debug(getUserId() + ": Polling Started");
                    startPolling();
                }
            }
        };
        FrameworkPresentationUtils.getCarinaUIEventManager().addListener(_consoleSelectionListener);
        return _consoleSelectionListener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dispose() {
        // The listener is disposed before the superclass, and the reference is cleared so a second
        // dispose skips this step.
        if (_consoleSelectionListener != null) {
            ((IDisposable) _consoleSelectionListener).dispose();
            _consoleSelectionListener = null;
        }
        super.dispose();
    }

    /**
     * Only the polling toggle button sets this: true after a manual stop, false after a manual
     * start. Console changes only read it.
     */
    private boolean _pollingManuallyStopped = false;
    private ICarinaUIEventListener _consoleSelectionListener;
    /**
     * Set from the parent command in beforeRender and used by the timer, the next-truck button and
     * the open-stage callback.
     */
    private MultiFacilityPanelController _panelController;

    private static final Logger LOGGER = Logger.getLogger(MultiFacilityFormController.class);
}
