/*
 * Drives a gate lane table that lists only lanes whose gate or exchange area is active and
 * refreshes itself on a timer. configureTableView takes the create, update, delete, recover and
 * purge actions out of the double-click, context menu and drop-down locations, then builds the
 * polling timer and starts it. The timer reuses the table's own refresh command, wrapped in a
 * TableCommandDecorator, and runs it every MONITOR_REFRESH seconds for the current user.
 * internalDispose stops the timer. The update command comes from the request context bean
 * "fixScansCommand" rather than from a form command.
 */
package com.talbero.road.ulc.server.application.controller.table;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.api.ArgoCompoundField;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformTableViewController;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.Disjunction;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.table.TableQueryFactory;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.controller.NullEntityCommand;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaPollingTimerActionListener;
import com.talbero.framework.ulc.server.application.controller.table.RefreshTableEntityCommand;
import com.talbero.framework.ulc.server.application.controller.table.TableCommandDecorator;
import com.talbero.framework.ulc.server.application.controller.table.TableLocation;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorImpl;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadConfig;
import com.talbero.road.business.api.RoadCompoundField;
import com.ulcjava.base.application.ULCPollingTimer;
import com.ulcjava.base.application.event.ActionEvent;

import java.io.Serializable;

public class GateLaneTableViewController extends ArgoDefaultVariformTableViewController {
    public GateLaneTableViewController(String inTableVariformId) {
        super(inTableVariformId);
    }


    @Override
    protected void configureTableView (IMetafieldTableView inTableView) {
        super.configureTableView(inTableView);
        // create action context that disables button and
        // removes associated menu item from view's components
        TableLocation.TableLocationList removeTableLocations = new TableLocation.TableLocationList();
        // The same list is reused for every removal below, so each action is taken out of the same
        // three locations.
        removeTableLocations.add(TableLocation.DOUBLE_CLICK);
        removeTableLocations.add(TableLocation.CONTEXT_MENU);
        removeTableLocations.add(TableLocation.DROP_DOWN_BUTTON_PANE);
        removeActionElement(FrameworkUserActions.UPDATE, removeTableLocations);
        removeActionElement(FrameworkUserActions.CREATE, removeTableLocations);
        removeActionElement(FrameworkUserActions.DELETE, removeTableLocations);
        removeActionElement(FrameworkUserActions.RECOVER_OBSOLETE, removeTableLocations);
        removeActionElement(ArgoUserActions.ARG_PURGE, removeTableLocations);

        TableLocation.TableLocationList contextDropDownAndDoubleClick = new TableLocation.TableLocationList();
        contextDropDownAndDoubleClick.add(TableLocation.CONTEXT_MENU);
        contextDropDownAndDoubleClick.add(TableLocation.DROP_DOWN_BUTTON_PANE);
        contextDropDownAndDoubleClick.add(TableLocation.DOUBLE_CLICK);

        TableLocation.TableLocationList contextAndDropDown = new TableLocation.TableLocationList();
        contextAndDropDown.add(TableLocation.CONTEXT_MENU);
        contextAndDropDown.add(TableLocation.DROP_DOWN_BUTTON_PANE);

        // Order matters: prepareRefreshPollingTimer must create _timer first, because
        // switchPollingTimer does nothing while _timer is null. If MONITOR_REFRESH is zero or
        // less, no timer exists and the table never refreshes on its own.
        prepareRefreshPollingTimer();
        switchPollingTimer(true);
    }


    /**
     * Starts from the query the table definition yields and adds an OR of two life-cycle tests, so
     * a lane stays in the result if either side is ACTIVE. For example, a lane whose gate is
     * obsolete but whose exchange area is active still shows.
     */
    protected DataQuery createQuery() {
        TableQueryFactory tableQueryFactory = new TableQueryFactory();
        DomainQuery query = tableQueryFactory.createDomainQuery(getTable(), getTableDefinition());
        // only lanes whose gate or exchange area is active
        Disjunction activeParentPredicate = (Disjunction) PredicateFactoryBase.disjunction()
                .add(PredicateFactory.eq(RoadCompoundField.GATELN_GATE_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE))
                .add(PredicateFactory.eq(ArgoCompoundField.XCHLN_XCHAREA_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE));
        query.addDqPredicate(activeParentPredicate);
        return query;

    }

    private void prepareRefreshPollingTimer() {
        // When the table has no refresh command, it falls back to NullEntityCommand, so the
        // decorator and timer below are still built.
        IEntityCommand refreshCommand = getCommand(FrameworkUserActions.REFRESH);
        if (refreshCommand != null) {
            ((RefreshTableEntityCommand) refreshCommand).setEmitBeepIfNoChangesFound(false);
        }
        if (refreshCommand == null) {
            refreshCommand = NullEntityCommand.INSTANCE;
        }

        _refreshCommand = new TableCommandDecorator(getTableView().getTable(), refreshCommand);

        // The config value is in seconds and is read for the user captured in _user. For example,
        // 30 gives a period of 30 * 1000 = 30000 ms. A value of 0 or less leaves _timer null,
        // which makes both switchPollingTimer and the stop in internalDispose skip the timer.
        int timerDelaySecs = (int) RoadConfig.MONITOR_REFRESH.getValue(_user);

        if (timerDelaySecs > 0) {
            _timer = new ULCPollingTimer(timerDelaySecs * 1000, new AbstractCarinaPollingTimerActionListener() {
                @Override
                public void safePollingTimerActionPerformed(ActionEvent inEvent) {
                    // Runs through the decorator built above, which pairs the refresh command with
                    // the table.
                    _refreshCommand.execute();
                }
            });
            // An initial delay of 0 makes the first refresh fire as soon as the timer is started
            // or restarted; after that it repeats at the configured period.
            _timer.setInitialDelay(0);
            _timer.setRepeats(true);
        }
    }

    /**
     * Starting calls restart, which also covers a timer that is already running. With no timer the
     * call does nothing.
     */
    public void switchPollingTimer(final boolean inStart) {
        if (_timer != null) {
            if (inStart) {
                _timer.restart();
            } else {
                _timer.stop();
            }
        }
    }

    @Override
    protected void internalDispose() {
        // Stops the timer before the parent disposes the view. Nulling it means a later
        // switchPollingTimer call cannot start it again.
        if (_timer != null) {
            _timer.stop();
            _timer = null;
        }

        super.internalDispose();
    }


    /**
     * Wraps one INFO message for the given key in a new collector. Null parameters become an empty
     * array.
     */
    private static MessageCollector getInfoMessage(final PropertyKey inMsgKey, String[] inParams)  {
        MessageCollector mc = new MessageCollectorImpl();
        mc.appendMessage(MessageLevel.INFO, inMsgKey, null, inParams != null ? inParams : new String[0]);
        return mc;
    }

    private BizResponse showErrors(UserContext inUserContext, Serializable[] inPrimaryKey){
        BizRequest request = new BizRequest(inUserContext);
        // Only the first element of the primary key is read, and it must be a Long lane gkey. It
        // is sent under the LANE_GKEY field name to the business request "rodShowErrors", whose
        // response is returned.
        Long laneGkey = (Long) inPrimaryKey[0];
        request.setParameter(ArgoField.LANE_GKEY.toString(), laneGkey);
        return CrudDelegate.executeBizRequest(request, "rodShowErrors");
    }


    /**
     * Method to create update command
     *
     * @param inFormId    Form Id
     * @param inTableView table view
     * @return the fix scans command
     */
    @Override
    protected IEntityCommand createUpdateCommand(String inFormId, IMetafieldTableView inTableView) {
        // Replaces the inherited update command with the "fixScansCommand" bean looked up from the
        // current request context. The form id and table view arguments are not used.
        return (IEntityCommand) PresentationContextUtils.getRequestContext().getBean("fixScansCommand");
    }

    /**
     * Captured once, when the controller is built, from the ULC request context current at that
     * time. The refresh period lookup reads it.
     */
    private final UserContext _user = UlcRequestContextFactory.getUlcRequestContextFactory().
            getUlcRequestContext().getUserContext();
    /**
     * Null until a positive refresh period is configured, and null again after dispose.
     */
    private ULCPollingTimer _timer;
    private TableCommandDecorator _refreshCommand;
    private Serializable _laneGkey;

}
