/*
 * Helpers for gate screens that point lookup (LOV) widgets at domain queries for equipment order
 * items and exchange lanes, build double-click commands for the transactions, appointments and
 * groups tables, open the trouble-stage form and fill the console widget. Every command calls back
 * into the gate form controller it was built with. Both exchange-lane methods end in the private
 * lane query builder. Both yard-context lookups end in getYardContextForFacility, which copies the
 * current user's identity, top two scope levels and console settings into a new context. All
 * members are static and the private constructor blocks instantiation.
 */
package com.talbero.road.presentation.util;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.portal.IArgoBizFacade;
import com.talbero.argo.portal.context.ArgoUserContext;
import com.talbero.argo.portal.context.ArgoUserContextProvider;
import com.talbero.argo.presentation.ArgoDelegate;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.LovExtraEntry;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractEntityCommand;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.lovs.key.IDomainQueryLovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.MetafieldUserMessageImp;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.presentation.InventoryDelegate;
import com.talbero.orders.presentation.OrdersDelegate;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.presentation.IConfigurableGateFormController;
import com.talbero.road.presentation.RoadDelegate;
import com.talbero.road.presentation.controller.ConfigurableGateFormController;
import com.talbero.road.web.RoadGuiMetafield;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings({"unchecked"})
public class GateFormUtil {

    private GateFormUtil() {

    }

    /**
     * Set Equipment Order Item LOV.
     */
    public static void setEqoiLov(UserContext inUserContext, IFormController inFormController, MetafieldId inEqoiFieldId, Serializable inEqoGkey) {
        // A form without this field is left unchanged.
        ICarinaLovWidget eqoiwdgt = (ICarinaLovWidget) inFormController.getFormWidget(inEqoiFieldId);
        if (eqoiwdgt == null) {
            return;
        }

        DomainQuery dq;

        // With the order-item widget setting on, the LOV lists only the order's items whose
        // quantity is not yet met; otherwise, or with no user context, it lists every item of the
        // order. Example: order items 11, 12 and 13, where only 12 is still open, give the
        // predicate gkey in (12).
        if (inUserContext != null && ArgoConfig.DISPLAY_ORDER_ITEM_WIDGET.isOn(inUserContext)) {
            BizResponse rsp = InventoryDelegate.findEquipmentOrderItemsQtyNotMet(inUserContext, (Long) inEqoGkey);
            QueryResult rslt = rsp.getQueryResult();
            // Collects the primary keys of the unmet items to feed the IN predicate below; an
            // empty or missing result leaves the list empty.
            List eqoigkeys = new ArrayList<Long>();

            if (rslt != null) {
                Iterator itr = rslt.getIterator();
                while (itr.hasNext()) {
                    ValueObject eqoivao = (ValueObject) itr.next();
                    eqoigkeys.add(eqoivao.getEntityPrimaryKey());
                }
            }
            dq = QueryUtils.createDomainQuery("EquipmentOrderItem")
                    .addDqField(InventoryBizMetafield.EQBOI_HEIGHT_WIDTH_GRP)
                    .addDqField(InventoryField.EQBOI_GKEY)
                    .addDqPredicate(PredicateFactory.eq(InventoryField.EQBOI_ORDER, inEqoGkey)).
                            addDqPredicate(PredicateFactory.in(InventoryField.EQBOI_GKEY, eqoigkeys.toArray()));

        } else {
            dq = QueryUtils.createDomainQuery("EquipmentOrderItem")
                    .addDqField(InventoryBizMetafield.EQBOI_HEIGHT_WIDTH_GRP)
                    .addDqField(InventoryField.EQBOI_GKEY)
                    .addDqPredicate(PredicateFactory.eq(InventoryField.EQBOI_ORDER, inEqoGkey));
        }
        if (dq == null) {
            return;
        }
        // The current selection is read before the LOV key is replaced, so it can be restored if
        // it still belongs to the order.
        Object prevValue = eqoiwdgt.getValue();
        IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(dq);
        eqoiwdgt.setLovKey(lovKey);

        // The order's items are fetched separately from the LOV query, without the unmet-quantity
        // filter, to decide on restoring or auto-selecting a value.
        BizResponse response =
                OrdersDelegate.findEquipmentOrderItems(inUserContext, (Long) inEqoGkey);
        List vaos;
        // Any failure reading the value objects is treated as an order with no items.
        try {
            vaos = response.getValueObjects();
        } catch (Exception e) {
            vaos = new ArrayList<ValueObject>();
        }

        // The previous value is set again only when some item of the order has that key.
        if (prevValue != null) {
            for (Object vao1 : vaos) {
                ValueObject vao = (ValueObject) vao1;
                if (prevValue.equals(vao.getEntityPrimaryKey())) {
                    eqoiwdgt.setValue(vao.getEntityPrimaryKey());
                }
            }
        }

        // A single item is selected automatically and overrides any restored value. With zero or
        // several items, the extra entry is set to EXTRA_ENTRY_NONE instead.
        if (vaos != null && vaos.size() == 1) {
            ValueObject vao = (ValueObject) vaos.get(0);
            eqoiwdgt.setValue(vao.getEntityPrimaryKey());
        } else {
            eqoiwdgt.setLovExtraEntry(LovExtraEntry.EXTRA_ENTRY_NONE);
        }
    }


    /**
     * The method fetches the exchange area and updates the exchange lane LOV with the lanes of that area.
     */

    public static void setGateExchangeAreaLanesLov(UserContext inUserContext, IFormController inFormController, String inExchangeAreaId) {
        // The area is looked up by its id, and its primary key is read from the returned
        // ExchangeArea value object.
        BizResponse rsp = RoadDelegate.getExchangeArea(inUserContext, inExchangeAreaId);
        ValueObject vObj = rsp.getValueObject(ExchangeArea.class.getName());
        Long xchAreaGkey = (Long) vObj.getFieldValue(ArgoField.XCHAREA_GKEY);
        // A found area limits the lane LOV to that area's active lanes. If the response instead
        // reports that no exchange area exists for the id, an error dialog is shown and the lane
        // LOV is set through setGateLanesLov.
        if (xchAreaGkey != null) {
            DomainQuery dq = getGateExchangeAreaLanesDq(xchAreaGkey);
            ICarinaLovWidget lane = (ICarinaLovWidget) inFormController.getFormWidget(RoadField.TVDTLS_EXCHANGE_LANE);
            if (lane != null) {
                IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(dq);
                lane.setLovKey(lovKey);
            }
        } else if (rsp.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__NO_EXCHANGE_AREA)) {
            MessageDialog.showMessageDialog(new MetafieldUserMessageImp(
                    RoadPropertyKeys.GATE__NO_EXCHANGE_AREA, null, null), null, RoadPropertyKeys.GATE__ERROR_CHANGING_FIELD);
            setGateLanesLov(inUserContext, inFormController, inExchangeAreaId);
        }
    }

    /**
     * The method updates the exchange lane LOV with a query that uses no exchange area key.
     */

    public static void setGateLanesLov(UserContext inUserContext, IFormController inFormController, String inExchangeAreaId) {
        BizResponse rsp = RoadDelegate.getExchangeArea(inUserContext, inExchangeAreaId);
        rsp.getValueObject(ExchangeArea.class.getName());
        // The area key is left null, so the lane query is built without the looked-up area's key.
        Long xchAreaGkey = null;
        DomainQuery dq = getGateExchangeAreaLanesDq(xchAreaGkey);
        ICarinaLovWidget lane = (ICarinaLovWidget) inFormController.getFormWidget(RoadField.TVDTLS_EXCHANGE_LANE);
        if (lane != null) {
            IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(dq);
            lane.setLovKey(lovKey);
        }
    }

    /**
     * Builds the query for the active lanes of the given exchange area.
     */
    private static DomainQuery getGateExchangeAreaLanesDq(Serializable inXchAreaGkey) {
        // Lanes are listed by description and filtered both on the area key and on the ACTIVE
        // life-cycle state.
        return QueryUtils.createDomainQuery("ExchangeLane").addDqField(ArgoField.LANE_DESCRIPTION)//Lane Description Field
                        .addDqPredicate(PredicateFactory.eq(ArgoField.XCHLN_XCHAREA, inXchAreaGkey))//Exchange Lane Area Field
                        .addDqPredicate(PredicateFactory.eq(ArgoField.LANE_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE));
    }

    // On a double-click, the first selected key is taken as a transaction gkey and loaded into the
    // panel; a null first key does nothing.
    public static IEntityCommand getTransactionsTableDoubleClickCommand(final IConfigurableGateFormController inGateFormController) {
        return new AbstractEntityCommand() {
            @Override
            public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
                if (inPrimaryKeys[0] != null) {
                    inGateFormController.loadTransactionToPanel((Long) inPrimaryKeys[0]);
                }
            }

            public int getPrimaryKeySupport() {
                return 2;
            }
        };
    }

    // A double-click continues only if the controller's appointment-process Groovy hook returns
    // true, and the appointment number is then read from the GateAppointment entity. With a mid
    // panel present, a number that differs from the panel's transaction appointment number brings
    // up a yes/no question. A matching number loads nothing further. With no mid panel, the
    // appointment loads directly.
    public static IEntityCommand getAppointmentsTableDoubleClickCommand(final ConfigurableGateFormController inGateFormController) {
        return new AbstractEntityCommand() {

            @Override
            public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
                Serializable apptGkey = inPrimaryKeys[0];
                if (inGateFormController.invokeAppointmentProcessGroovyHook(apptGkey)) {
                    final Long apptNbr = (Long) FrameworkPresentationUtils.getEntityFieldValue("GateAppointment", apptGkey, RoadApptsField.GAPPT_NBR);
                    FormController midPanel = inGateFormController.getMidPanelFormController();
                    if (midPanel != null) {
                        Object midPanelTranApptNumber =
                                inGateFormController.getMidPanelFormController().getFormWidget(RoadBizMetafield.T_TRAN_APPT_NUMBER).getValue();
                        if (!apptNbr.equals(midPanelTranApptNumber)) {
                            OptionDialog.showQuestion(RoadApptsPropertyKeys.ERROR_APPOINTMENT_DOES_NOT_BELONG_TO_DRIVER,
                                    RoadApptsPropertyKeys.LABEL_APPT_LIST,
                                    ButtonTypes.YES_NO,
                                    new AbstractCarinaOptionCommand() {
                                        @Override
                                        protected void safeExecute(ButtonType inOption) {
                                            // Only a YES answer loads the appointment; NO leaves
                                            // the current transaction as it is.
                                            if (ButtonType.NO.equals(inOption)) {
                                                return;
                                            } else {
                                                populateAppointmentDetails(inGateFormController, apptNbr);
                                            }
                                        }
                                    }
                            );
                        }
                    } else {
                        populateAppointmentDetails(inGateFormController, apptNbr);
                    }
                }
            }

            // The transaction and its type selection are cleared first, so the appointment is
            // loaded into an empty transaction.
            final void populateAppointmentDetails(ConfigurableGateFormController inGateFormController, Long inApptNbr) {
                inGateFormController.clearTransaction();
                inGateFormController.setTransactionTypeLovSelection(null);
                inGateFormController.populateAppointmentDetails(inApptNbr);
            }

            public int getPrimaryKeySupport() {
                return 2;
            }
        };
    }

    // The group id is read from the Group entity. If the controller reports that the group is
    // already in the transaction panel, a message is shown. Otherwise the transaction and panel
    // are cleared and equipment is selected from XPS by that group id.
    public static IEntityCommand getGroupsTableDoubleClickCommand(final ConfigurableGateFormController inGateFormController) {
        return new AbstractEntityCommand() {

            @Override
            public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
                Serializable grpGkey = inPrimaryKeys[0];
                String groupId = (String) FrameworkPresentationUtils.getEntityFieldValue("Group", grpGkey, ArgoRefField.GRP_ID);
                if (inGateFormController.checkIfGroupAlreadyInTransPanel(groupId)) {
                    inGateFormController.displayCtrAlreadySelectedForGroupMsg();
                } else {
                    inGateFormController.clearTransaction();
                    inGateFormController.clearTransactionPanelBeforeSelectionByGroup();
                    inGateFormController.selectEquipmentFromXpsByGroup(groupId);
                }
            }

            public int getPrimaryKeySupport() {
                return 2;
            }
        };
    }

    // Opens the trouble-transaction stages form in create mode and passes the transaction gkey in
    // the original values under the stage table field. The execute-button enabler is switched off.
    public static void showTroubleTransactionStagesDialog(Long inTranGkey) {
        VariformUiCommand command = new VariformUiCommand("ROD_TRAN_STAGE_FOR_TROUBLE_FORM");
        ValueObject vao = new ValueObject("");
        vao.setFieldValue(RoadGuiMetafield.TRAN_STAGE_FOR_TROUBLE_TABLE, inTranGkey);
        command.setAttribute("formAction", FormAction.CREATE);
        command.setAttribute("formOriginalValues", vao);
        command.setAttribute("attachExecuteButtonEnabler", Boolean.FALSE);
        command.execute();

    }

    // Reads the transaction's facility key and builds a context for that facility's active yard. A
    // null gkey, or a transaction with no facility, yields null.
    public static UserContext getYardContextForTransaction(Serializable inTranGkey) {
        if (inTranGkey == null) {
            return null;
        }

        MetafieldIdList fields = new MetafieldIdList(new MetafieldId[]{RoadField.TRAN_FACILITY});
        ValueObject fieldVao = FrameworkPresentationUtils.getEntityFieldValues("TruckTransaction", inTranGkey, fields, false);
        Serializable facilityGkey = fieldVao.getFieldLong(RoadField.TRAN_FACILITY);

        return getYardContextForFacility(facilityGkey);
    }

    // Works like getYardContextForTransaction, except that the facility comes from the truck visit
    // through the compound carrier-visit facility field.
    public static UserContext getYardContextForTruckVisit(Serializable inTruckVisitGkey) {
        if (inTruckVisitGkey == null) {
            return null;
        }

        MetafieldIdList fields = new MetafieldIdList(new MetafieldId[]{RoadCompoundField.TVDTLS_CV_FACILITY});
        ValueObject fieldVao = FrameworkPresentationUtils.getEntityFieldValues("TruckVisitDetails", inTruckVisitGkey, fields, false);
        Serializable facilityGkey = fieldVao.getFieldLong(RoadCompoundField.TVDTLS_CV_FACILITY);

        return getYardContextForFacility(facilityGkey);
    }

    // Builds a context whose scope keeps the current user's level-1 and level-2 coordinates and
    // replaces the facility and yard levels. Example: a user at [A, B, F1, Y1] asking for facility
    // F2, whose active yard is Y2, gets [A, B, F2, Y2].
    private static UserContext getYardContextForFacility(Serializable inFacilityGkey) {
        if (inFacilityGkey == null) {
            return null;
        }

        IArgoBizFacade argoBizFacade = (IArgoBizFacade) PortalApplicationContext.getBean("argoBizFacade");
        UserContext uc = FrameworkPresentationUtils.getUserContext();
        // Messages from the yard lookup go into a local collector and are not read afterwards.
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        Serializable yardGkey = argoBizFacade.getActiveYardForFacility(uc, mc, inFacilityGkey);

        ArgoUserContext currentUC = (ArgoUserContext) FrameworkPresentationUtils.getUserContext();
        ScopeCoordinates currentUserScope = currentUC.getScopeCoordinate();
        ScopeCoordinates yardSC = new ScopeCoordinates(new Serializable[]{currentUserScope.getScopeLevelCoord(ScopeCoordinates.SCOPE_LEVEL_1.intValue()),
                currentUserScope.getScopeLevelCoord(ScopeCoordinates.SCOPE_LEVEL_2.intValue()), inFacilityGkey, yardGkey}
        );

        ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
        UserContext gateYardUserContext = contextProvider.createUserContext(currentUC.getUserGkey(),
                currentUC.getUserId(), yardSC);

        // The new context takes over the current user's broadest allowed scope, console key and
        // console-window flag.
        gateYardUserContext.setBroadestAllowedScope(currentUC.getBroadestAllowedScope());
        ((ArgoUserContext) gateYardUserContext).setConsoleGkey(currentUC.getConsoleGkey());
        ((ArgoUserContext) gateYardUserContext).setConsoleWindowShown(currentUC.isConsoleWindowShown());
        // Business scope ids can only be resolved once the new context exists; they are then set
        // on yardSC.
        String[] gateScopeIds = ArgoDelegate.getScopePathByScopeCoordinates(gateYardUserContext);
        yardSC.setBusinessCoords(gateScopeIds);

        return gateYardUserContext;
    }

    /**
     * To determine if the gate is logged in at complex level
     *
     * @return true iff gate is logged in on complex level
     */
    public static boolean isLoggedInAtComplexLevel() {
        UserContext uc = FrameworkPresentationUtils.getUserContext();
        // The level is boxed to a Long so it can be compared with equals. The result is true only
        // when the session's most specific scope level is exactly the complex level.
        Long scopeLevel = new Long(uc.getScopeCoordinate().getMostSpecificScopeLevel());
        return ScopeEnum.COMPLEX.getScopeLevel().equals(scopeLevel);
    }

    // Fills the widget with the hardware id of the console attached to the session, then fires
    // onChange so the form's change listeners run. A null widget, or a session with no console,
    // leaves the widget untouched.
    public static void setConsoleId(ICarinaWidget inWidget) {
        if (inWidget == null) {
            return;
        }
        //Obtain Console Id from user context
        ArgoUserContext context = (ArgoUserContext) FrameworkPresentationUtils.getUserContext();
        Serializable consoleGkey = context.getConsoleGkey();
        if (consoleGkey == null) {
            //PC has no console attached
            return;
        }
        String consoleId = (String) FrameworkPresentationUtils.getEntityFieldValue("Console", consoleGkey, ArgoField.HW_ID);
        inWidget.setValue(consoleId);
        inWidget.fireEvent("onChange");
    }
}
