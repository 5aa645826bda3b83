/*
 * Configures the truck visit query table's actions. Double-click and the context menu open the
 * truck visit inspector. The context menu and drop-down button pane carry recover-obsolete (when
 * supported), prioritize, reprint, record service event, cancel and close. Each action pairs a
 * TableActionDescription label with a command that runs on the selected primary keys. The reprint
 * path reads the console gkey from the user context and, when it is present, sends a
 * rodReprintDocuments request whose document is shown in a print dialog. Private helpers build
 * single BizRequests keyed by the truck visit gkey.
 */
package com.talbero.road.ulc.server.application.controller.table;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.portal.context.ArgoUserContext;
import com.talbero.argo.presentation.ConsoleProvider;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformTableViewController;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.controller.AbstractEntityCommand;
import com.talbero.framework.ulc.server.application.controller.AbstractUiEntityCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowUpdateFormCommand;
import com.talbero.framework.ulc.server.application.controller.table.TableActionDescription;
import com.talbero.framework.ulc.server.application.controller.table.TableLocation;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadField;
import com.talbero.road.RoadMiscPropertyKeys;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.presentation.RoadPresentationUtils;
import com.talbero.road.presentation.command.CancelTruckVisitCommand;
import com.talbero.road.presentation.command.CloseTruckVisitCommand;
import com.talbero.road.ulc.server.application.RoadUiUtil;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Both constructors only forward variform ids to the Argo base controller; all action wiring
 * happens in configureTableView.
 */
public class TruckVisitQueryTableViewController extends ArgoDefaultVariformTableViewController {

    public TruckVisitQueryTableViewController(String inTableVariformId) {
        super(inTableVariformId);
    }

    public TruckVisitQueryTableViewController(String inTableVariformId, String inFormVariformId) {
        super(inTableVariformId, inFormVariformId);
    }

    /**
     * {@inheritDoc}
     */
    protected void configureTableView(IMetafieldTableView inTableView) {
        // The base configuration runs first, and the removals and additions below adjust the
        // action set it leaves.
        super.configureTableView(inTableView);
        IMetafieldTableView tblview = inTableView;
        // The first location list, context menu plus double-click, is used only for the inspect
        // action.
        TableLocation.TableLocationList tableLocations = new TableLocation.TableLocationList();
        tableLocations.add(TableLocation.CONTEXT_MENU);
        tableLocations.add(TableLocation.DOUBLE_CLICK);
        TableActionDescription prioritize = new TableActionDescription();
        prioritize.setName(RoadPropertyKeys.LABEL_PRIORITIZE_TV.getKey());
        prioritize.setText(RoadPropertyKeys.LABEL_PRIORITIZE_TV);
        // UPDATE and VIEW are removed from double-click before inspect is registered there, so a
        // double-click on a row is left to the inspect action.
        this.removeActionElement(FrameworkUserActions.UPDATE, TableLocation.DOUBLE_CLICK);
        this.removeActionElement(FrameworkUserActions.VIEW, TableLocation.DOUBLE_CLICK);
        this.addRegisteredActionElement(ArgoUserActions.ROD_INSPECT_TRUCK_VISIT, tableLocations);
        // A fresh list is built instead of reusing the first one, so every action registered after
        // this point goes to the context menu and drop-down button pane, not to double-click.
        tableLocations = new TableLocation.TableLocationList();
        tableLocations.add(TableLocation.CONTEXT_MENU);
        tableLocations.add(TableLocation.DROP_DOWN_BUTTON_PANE);
        // Recover-obsolete is added only when obsolete records are supported; the actions after it
        // are added unconditionally.
        if (this.supportsObsoletable())
            this.addRegisteredActionElement(FrameworkUserActions.RECOVER_OBSOLETE, tableLocations);
        // Prioritize opens the update form of variform ROD042 for the selected keys, passing a
        // null entity name.
        this.addActionElement(FrameworkUserActions.SELECT_ACTION, ArgoUserActions.ROD_PRIORITIZE_TV, prioritize, tableLocations, new AbstractEntityCommand() {
            public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
                IEntityCommand command = new ShowUpdateFormCommand("ROD042");
                command.execute(null, inPrimaryKeys);
            }

            public int getPrimaryKeySupport() {
                return 6;
            }
        });
        TableActionDescription reprintTran = new TableActionDescription();
        reprintTran.setName(RoadMiscPropertyKeys.LABEL_REPRINT_MOST_RECENT_DOCUMENT.getKey());
        reprintTran.setText(RoadMiscPropertyKeys.LABEL_REPRINT_MOST_RECENT_DOCUMENT);
        // Reprint needs a gate console: without one on the user context it asks ConsoleProvider
        // for a console, and with one it sends the reprint request directly.
        this.addActionElement(FrameworkUserActions.SELECT_ACTION, ArgoUserActions.ROD_REPRINT_TRANSACTION, reprintTran, tableLocations, new AbstractEntityCommand() {
            public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
                BizResponse res = new BizResponse();
                UserContext userContext = getUlcRequestContext().getUserContext();
                // The console gkey is held as a String in the Argo user context and parsed to Long
                // only when present; Long.valueOf throws NumberFormatException if it is not a
                // decimal number.
                String consoleId = (String) ((ArgoUserContext) userContext).getConsoleGkey();
                // In this branch no reprint request is sent here, so res stays the empty
                // BizResponse created above.
                if (consoleId == null) {
                    ConsoleProvider.getConsole(this, inPrimaryKeys);
                } else {
                    Long consoleGkey = Long.valueOf(consoleId);
                    res = reprintTransactions(userContext, consoleGkey, inPrimaryKeys);
                }
                // Messages are checked on res in both branches, so in the no-console branch only
                // the empty response reaches this call.
                ViewHelper.displayMessagesIfNeeded(res, MessageLevel.SEVERE, RoadPropertyKeys.REPRINT_TRUCK_VISIT_FAILED, RoadPropertyKeys.REPRINT_TRUCK_VISIT);
            }

            public int getPrimaryKeySupport() {
                return 2;
            }
        });

        TableActionDescription recordEvent = new TableActionDescription();
        recordEvent.setName(ArgoPropertyKeys.RECORD_SERVICE_EVENT.getKey());
        recordEvent.setText(ArgoPropertyKeys.RECORD_SERVICE_EVENT);
        // Record event opens variform SRV022 in create mode, passing the entity name and the
        // selected key array as the base entity and the same keys, as a list, as the command
        // source.
        this.addActionElement(FrameworkUserActions.SELECT_ACTION, ArgoUserActions.ROD_RECORD_EVENT_ON_TRUCK, recordEvent, tableLocations, new AbstractUiEntityCommand(ArgoPropertyKeys.RECORD_SERVICE_EVENT, null, null, true) {
            public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
                VariformUiCommand variformUiCommand = new VariformUiCommand("SRV022");
                variformUiCommand.setAttribute("BASE_ENTITY_NAME", inEntityName);
                variformUiCommand.setAttribute("formAction", FormAction.CREATE);
                variformUiCommand.setAttribute("BASE_ENTITY_KEY", inPrimaryKeys);
                variformUiCommand.setSource(Arrays.asList(inPrimaryKeys));
                variformUiCommand.execute();
            }
        });

        TableActionDescription cancelTv = new TableActionDescription();
        cancelTv.setName(RoadMiscPropertyKeys.LABEL_CANCEL_TRUCK_VISIT.getKey());
        cancelTv.setText(RoadMiscPropertyKeys.LABEL_CANCEL_TRUCK_VISIT);
        // Cancel and close use shared command classes at the same context menu and drop-down
        // locations as the actions above.
        this.addActionElement(FrameworkUserActions.SELECT_ACTION, ArgoUserActions.ROD_CANCEL_TRUCK_VISIT, cancelTv, tableLocations, new CancelTruckVisitCommand());

        TableActionDescription closeTv = new TableActionDescription();
        closeTv.setName(RoadMiscPropertyKeys.LABEL_CLOSE_TRUCK_VISIT.getKey());
        closeTv.setText(RoadMiscPropertyKeys.LABEL_CLOSE_TRUCK_VISIT);
        this.addActionElement(FrameworkUserActions.SELECT_ACTION, ArgoUserActions.ROD_CLOSE_TRUCK_VISIT, closeTv, tableLocations, new CloseTruckVisitCommand());

    }


    /**
     * This method allows subclasses to configure the menu group for the popup menu.
     *
     * @return The popup menu group category
     */
    protected String getPopupMenuGroupCategory() {
        return "Road";
    }

    /**
     * Returns the identifier text of the truck visit pointed to by the tv entity key.
     *
     * @param inTvGkey
     */
    private static Serializable[] getTruckVisitIdentifierText(Serializable inTvGkey) {
        // The request context is read through the static helper because this method has no
        // instance. It loads TruckVisitDetails for the one gkey through rodGetTruckVisits and
        // formats the first value holder of the query result.
        UserContext user = getUlcRequestContext().getUserContext();
        BizRequest tvReq = new BizRequest(user);
        CrudOperation crudTvPopulate =
                new CrudOperation(null, 5,
                        "TruckVisitDetails", null,
                        new Serializable[]{inTvGkey});
        tvReq.addCrudOperation(crudTvPopulate);
        BizResponse tvResp = CrudDelegate.executeBizRequest(tvReq, "rodGetTruckVisits");
        ValueHolder tvVao = tvResp.getQueryResult().getValueHolder(0);
        return RoadPresentationUtils.getTruckVisitIdentifierText(user, tvVao);
    }

    /**
     * Call cancelTruckVisit bizRequest
     *
     * @param inUserContext
     * @param inPrimaryKeys
     * @return
     */
    private BizResponse cancelTruckVisit(UserContext inUserContext, Serializable[] inPrimaryKeys) {
        // Sends rodCancelTruckVisit for one truck visit and returns the response unchanged for the
        // caller to report.
        BizRequest request = new BizRequest(inUserContext);

        //Add Truck Visit Gkey
        Long tvGkey = (Long) inPrimaryKeys[0];
        // Only the first selected key is read, so the array must be non-empty and its first
        // element a Long; it travels as the parameter named by CV_GKEY.
        request.setParameter(ArgoField.CV_GKEY.toString(), tvGkey);
        return CrudDelegate.executeBizRequest(request, "rodCancelTruckVisit");

    }

    /**
     * Call closeTruckVisit bizRequest
     *
     * @param inUserContext
     * @param inPrimaryKeys
     * @return
     */
    private BizResponse closeTruckVisit(UserContext inUserContext, Serializable[] inPrimaryKeys) {
        // Sends rodCloseTruckVisit for one truck visit, built the same way as the cancel request,
        // and returns the response unchanged.
        BizRequest request = new BizRequest(inUserContext);

        //Add Truck Visit Gkey
        Long tvGkey = (Long) inPrimaryKeys[0];
        // As in cancel, only the first key is sent and it must be a Long.
        request.setParameter(ArgoField.CV_GKEY.toString(), tvGkey);
        return CrudDelegate.executeBizRequest(request, "rodCloseTruckVisit");

    }

    /**
     * Call reprintTransactions bizRequest
     *
     * @param inUserContext
     * @param inConsoleGkey
     * @param inPrimaryKeys
     * @return
     */
    private BizResponse reprintTransactions(UserContext inUserContext, Long inConsoleGkey, Serializable[] inPrimaryKeys) {
        // Sends the console gkey and the truck visit gkey to rodReprintDocuments. It then passes
        // the response's Document value object to the print dialog before returning the response,
        // which the reprint action uses for message display.
        BizRequest request = new BizRequest(inUserContext);

        // Only index 0 is read, so a multi-row selection reprints for the first selected visit
        // only.
        Long tvGkey = (Long) inPrimaryKeys[0];
        request.setParameter(RoadField.GATECONSOLE_GKEY.getFieldId(), inConsoleGkey);
        request.setParameter(ArgoField.CV_GKEY.getFieldId(), tvGkey);
        BizResponse response = CrudDelegate.executeBizRequest(request, "rodReprintDocuments");
        ValueObject vao = response.getValueObject("Document");
        RoadUiUtil.showPrintDialog(vao);
        return response;
    }

    /**
     * Looks the request context up through the factory on each call instead of caching it. It is
     * static so both getTruckVisitIdentifierText and the anonymous commands can use it.
     */
    private static UlcRequestContext getUlcRequestContext() {
        return UlcRequestContextFactory.getUlcRequestContextFactory().getUlcRequestContext();
    }
}
