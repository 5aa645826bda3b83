/*
 * Builds an inspector window for one gate appointment, identified by the key given to the
 * constructor. defineFields lists the fields to fetch, and obtainFreshValues loads them into
 * _values, pushes flex fields to the subpanels and records the linked truck visit appointment key.
 * The fill methods then lay out three panes: appointment, details and container. createSubPanels
 * adds the unit, event history and routing panels. configureInspectorView asks the backend whether
 * cancel and close are allowed and enables or disables those menu items. Every method that reads
 * _values depends on obtainFreshValues having run first.
 */
package com.talbero.road.ulc.server.application.appointment.controller.form;

import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.argo.ulc.server.application.controller.form.AbstractArgoInspectorViewController;
import com.talbero.argo.ulc.server.application.controller.form.AbstractInspectorPanel;
import com.talbero.argo.ulc.server.application.view.ArgoIcons;
import com.talbero.argo.ulc.server.application.view.form.ArgoInspectorView;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.ulc.server.application.controller.ControllerHelper;
import com.talbero.framework.ulc.server.application.controller.IUiEntityCommand;
import com.talbero.framework.ulc.server.application.controller.IUiEntityCommandRegistry;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaActionListener;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.ulc.server.extension.ULCLinkLabel;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.portal.IInventoryBizFacade;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.portal.IAppointmentBizFacade;
import com.talbero.road.ulc.server.application.appointment.view.component.GateAppointmentRoutingInspectorPanel;
import com.talbero.road.ulc.server.application.appointment.view.component.GateAppointmentUnitInspectorPanel;
import com.talbero.road.ulc.server.application.controller.RoadUiEntityCommandProvider;
import com.talbero.services.ulc.server.application.view.component.EventHistoryInspectorPanel;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCLabel;
import com.ulcjava.base.application.ULCMenuItem;
import com.ulcjava.base.application.event.ActionEvent;
import com.ulcjava.base.application.util.ULCIcon;

import java.io.Serializable;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * State is shared between the phases: _fields feeds the load, and _values and _tvapptPrimaryKey
 * feed the layout and the click handlers.
 */
public class GateAppointmentInspectorViewController extends AbstractArgoInspectorViewController {

	// ~ Instance Data ----------------------------------------------------------------------------

    private static final Logger LOGGER = Logger.getLogger(GateAppointmentInspectorViewController.class);
	
	/**
	 * This key is passed to the value load, the flex field load, the event history and routing
	 * panels, the cancel/close check and every action menu entry.
	 */
	protected Serializable _gapptPrimaryKey;
    /**
     * This is reset from the loaded values on each obtainFreshValues call. When it is null, no
     * truck visit appointment link row is added.
     */
    private Serializable _tvapptPrimaryKey;
	/**
	 * defineFields fills this list, and obtainFreshValues passes it as the set of fields to fetch.
	 */
	private MetafieldIdList _fields;
	/**
	 * This stays null until obtainFreshValues runs, so getTitle, the fill methods and
	 * createSubPanels need a load first.
	 */
	protected ValueHolder _values;

	public static final int NORTH = 0;


	// ~ Constructors -----------------------------------------------------------------------------

	/**
	 * Creates new {@code GateAppointmentInspectorViewController}.
	 *
	 * @param inGapptGkey GAPPT GKey
	 */
	public GateAppointmentInspectorViewController( Serializable inGapptGkey ) {
		super();

		_gapptPrimaryKey = inGapptGkey;
		// The view id "APT021" is also the id used for the security check in isGrantedBySecurity.
		_view = new ArgoInspectorView( "APT021" );
	}


	// ~ Methods ----------------------------------------------------------------------------------

    @Nullable
    protected String getTitle() {
       // The appointment number becomes the single argument of the translated title.
       // String.valueOf turns a missing number into the text "null" instead of failing.
       return ViewHelper.getTranslation(
                    RoadApptsPropertyKeys.GATE_APPOINTMENT_INSPECTOR,
                    new Object[] {String.valueOf(_values.getFieldValue(RoadApptsField.GAPPT_NBR))});
    }

	/**
	 * Defines the fields that should be retrieved from the backend for this inspector.
	 */
	protected void defineFields() {
		// A new list is created on each call, so calling it again replaces the previous fields
		// rather than appending duplicates.
		_fields = new MetafieldIdList();

		addField( RoadApptsField.GAPPT_NBR );
		addField( RoadApptsField.GAPPT_GKEY );     // For subpanels to use.
        addField( RoadCompoundField.GATE_APPT_DRIVER_CARD_ID );
		addField( RoadApptsField.GAPPT_UNIT );  // For subpanels to use.
		addField( RoadApptsField.GAPPT_CTR_ID );
		addField( RoadApptsField.GAPPT_CTR_ACCESSORY_ID);
		addField( RoadCompoundField.GAPPT_APPT_EQTYP_ID );
		addField( RoadApptsField.GAPPT_CTR_GROSS_WEIGHT );
		addField( RoadApptsField.GAPPT_CTR_SEAL_NBR1 );
		addField( RoadApptsField.GAPPT_CTR_SEAL_NBR2 );
		addField( RoadApptsField.GAPPT_CTR_SEAL_NBR3 );
		addField( RoadApptsField.GAPPT_CTR_SEAL_NBR4 );
		addField( RoadApptsField.GAPPT_CTR_DOOR_DIRECTION );
		addField( RoadApptsField.GAPPT_CTR_TRUCK_POSITION );

		addField( RoadApptsField.GAPPT_STATE );
		addField( RoadCompoundField.GAPPT_APPT_AGENT1_ID );
		addField( RoadCompoundField.GAPPT_APPT_AGENT2_ID );
		addField( RoadApptsField.GAPPT_FREIGHT_KIND );

        addField( RoadApptsField.GAPPT_CHASSIS_ACCESSORY_ID );
        addField( RoadApptsField.GAPPT_CHASSIS_EQUIP_TYPE );
        addField( RoadApptsField.GAPPT_CHASSIS_ID);
        addField( RoadApptsField.GAPPT_CHS_IS_OWNERS );
        addField( RoadApptsField.GAPPT_GATE );
        addField( RoadApptsField.GAPPT_IMPORT_RELEASE_NBR );
        addField( RoadApptsField.GAPPT_IS_XRAY_REQUIRED );
		addField( RoadCompoundField.GAPPT_APPT_LINE_ID );
		addField( RoadCompoundField.GATE_APPT_GATE_ID );
		addField( RoadApptsField.GAPPT_NOTES );
		addField( RoadCompoundField.GAPPT_APPT_ORDER_NBR );
		addField( RoadCompoundField.GAPPT_APPT_ORDER_ITEM_NBR );
        // The order key is read in fillDetailsPane to decide whether the order number becomes a
        // clickable link.
        addField( RoadApptsField.GAPPT_ORDER );
		addField( RoadApptsField.GAPPT_REFERENCE_NBR );
		addField( RoadApptsField.GAPPT_REQUESTED_DATE );
		addField( RoadApptsField.GAPPT_TRAN_TYPE );
		addField( RoadApptsField.GAPPT_TRUCK_ID );
		addField( RoadCompoundField.GAPPT_SLOT_START_DATE );
		addField( RoadCompoundField.GAPPT_SLOT_END_DATE );
        addField( RoadApptsField.GAPPT_TRUCK_LICENSE_NBR );
        addField( RoadCompoundField.GAPPT_APPT_TVA_NBR );
        // obtainFreshValues reads this into _tvapptPrimaryKey, which controls the truck visit
        // appointment link in the first pane.
        addField( RoadApptsField.GAPPT_TRUCK_VISIT_APPOINTMENT );

        addField( RoadCompoundField.GAPPT_APPT_TRKC_ID );
        addField( RoadApptsField.GAPPT_UFV_FLEX_DATE01 );
        addField( RoadApptsField.GAPPT_UFV_FLEX_DATE02 );
        addField( RoadApptsField.GAPPT_UFV_FLEX_STRING01 );
        addField( RoadApptsField.GAPPT_UFV_FLEX_STRING02 );
        addField( RoadApptsField.GAPPT_UFV_FLEX_STRING03 );
        addField( RoadApptsField.GAPPT_UFV_FLEX_STRING04 );
        addField( RoadApptsField.GAPPT_UFV_FLEX_STRING05 );
        addField( RoadApptsField.GAPPT_UFV_FLEX_STRING06 );
        addField( RoadApptsField.GAPPT_UFV_FLEX_STRING07 );
        addField( RoadApptsField.GAPPT_UFV_FLEX_STRING08 );
        addField( RoadApptsField.GAPPT_UFV_FLEX_STRING09 );
        addField( RoadApptsField.GAPPT_UFV_FLEX_STRING10 );
        addField(RoadCompoundField.GAPPT_QUOTA_RULE_ID);
	}


    @Override
    protected void configureInspectorView() {
        // enableDisableAction changes only items already in the actions drop-down. That is why it
        // runs after the base configuration.
        super.configureInspectorView();

        // A single backend answer drives both the cancel item and the close item. A null Boolean
        // would fail when unboxed for enableDisableAction.
        Boolean isAllowed = isCancelCloseActionAllowed();
        enableDisableAction(ArgoUserActions.ROD_CANCEL_APPOINTMENT, isAllowed);
        enableDisableAction(ArgoUserActions.ROD_CLOSE_APPOINTMENT, isAllowed);

        // The copied text is the appointment number, or "null" when the number is absent.
        setClipboardCopyString(String.valueOf((_values.getFieldValue(RoadApptsField.GAPPT_NBR))));
    }

    protected void fillPanes() {
		// Each fill method only appends rows, so the panes are cleared first to avoid duplicates
		// when they are rebuilt.
		_view.clearPanes();

		fillGapptPane();
		fillDetailsPane();
		fillContainerPane();
    }

	private void fillGapptPane() {
		// Pane 0 shows the icon, the appointment number, the optional truck visit appointment
		// link, the state and the transaction type, in that order.
		_view.setPaneTitle(0, RoadApptsPropertyKeys.GAPPT_APPOINTMENT);

        ULCIcon icon = ArgoIcons.EQUIPMENT_ORDER_87x53_NORMAL.getIcon();
        ULCLabel iconLabel = new ULCLabel(icon);

        _view.addComponent(0, 2, ULCBoxPane.BOX_CENTER_TOP, iconLabel);

		_view.addFieldToPane( 0, RoadApptsField.GAPPT_NBR, _values, true );

        // The link is inserted between the number and the state, and it is added only when a truck
        // visit appointment key was loaded.
        addTruckVisitAppointmentLabel();

        _view.addFieldToPane(0, RoadApptsField.GAPPT_STATE, _values, true);

		_view.addFieldToPane( 0, RoadApptsField.GAPPT_TRAN_TYPE, _values, true );

		_view.addFillerRow( 0 );
	}

    private void addTruckVisitAppointmentLabel() {
        if (_tvapptPrimaryKey != null) {
            ULCLinkLabel tvapptLabel = _view.addLinkedFieldToPane(0, 
                RoadCompoundField.GAPPT_APPT_TVA_NBR, _values, true);
            tvapptLabel.addActionListener(new AbstractCarinaActionListener() {
                // The handler reads the field _tvapptPrimaryKey when clicked, not when created, so
                // after a refresh it opens the key loaded most recently.
                public void safeActionPerformed(final ActionEvent inEvent) {
                    IUiEntityCommandRegistry commandRegistry = ControllerHelper.getUiEntityCommandRegistry();
                    IUiEntityCommand command = commandRegistry.get(ArgoUserActions.ROD_INSPECT_TRUCK_VISIT_APPOINTMENT);
                    // If no command is registered for the action, the click does nothing.
                    if (command != null) {
                        command.execute("TruckVisitAppointment", new Serializable[] {_tvapptPrimaryKey});
                    }
                }
            });
        }
    }
	
	private void fillDetailsPane() {
		// Pane 1 holds the gate, slot window, trucking company, agents, notes, reference data,
		// driver card, line, quota rule, chassis and order number.
		_view.setPaneTitle( 1, RoadApptsPropertyKeys.GAPPT_INSPECTOR_DETAILS);

        _view.addFieldToPane(1, RoadCompoundField.GATE_APPT_GATE_ID, _values, true);
        _view.addFieldToPane(1,RoadCompoundField.GAPPT_SLOT_START_DATE, _values, true);
		_view.addFieldToPane(1, RoadCompoundField.GAPPT_SLOT_END_DATE, _values, true);
        _view.addFieldToPane(1, RoadCompoundField.GAPPT_APPT_TRKC_ID, _values, true);
        _view.addFieldToPane(1, RoadCompoundField.GAPPT_APPT_AGENT1_ID, _values, true);
        _view.addFieldToPane(1, RoadCompoundField.GAPPT_APPT_AGENT2_ID, _values, true);
        _view.addFieldToPane(1, RoadApptsField.GAPPT_NOTES, _values, true);

        _view.addFieldToPane(1, RoadApptsField.GAPPT_IMPORT_RELEASE_NBR, _values, true);
        _view.addFieldToPane( 1, RoadApptsField.GAPPT_IS_XRAY_REQUIRED, _values, true );
        _view.addFieldToPane(1, RoadApptsField.GAPPT_REFERENCE_NBR, _values, true);
        _view.addFieldToPane(1, RoadApptsField.GAPPT_REQUESTED_DATE, _values, true);

        _view.addFieldToPane(1, RoadCompoundField.GATE_APPT_DRIVER_CARD_ID, _values, true);
        _view.addFieldToPane(1, RoadCompoundField.GAPPT_APPT_LINE_ID, _values, true);
        _view.addFieldToPane(1, RoadCompoundField.GAPPT_QUOTA_RULE_ID, _values, true);

        _view.addFieldToPane(1, RoadApptsField.GAPPT_CHASSIS_ID, _values, true);
        _view.addFieldToPane(1, RoadApptsField.GAPPT_CHS_IS_OWNERS, _values, true);

        // The order key may be null. The permission check still runs in that case, but the link
        // needs both a key and permission.
        Serializable orderGkey = (Serializable) _values.getFieldValue(RoadApptsField.GAPPT_ORDER);
        boolean isBookingLinkAllowed = isActionAllowed(
                ArgoPrivs.INSPECT_EXPORT_BOOKING,
                ArgoUserActions.ORD_INSPECT_EXPORT_BOOKING,
                "Booking",
                new Serializable[]{orderGkey});
        if (orderGkey != null && isBookingLinkAllowed) {
            ULCLinkLabel linkLabel = _view.addLinkedFieldToPane(1, RoadCompoundField.GAPPT_APPT_ORDER_NBR, _values, true);
            linkLabel.addActionListener(new AbstractCarinaActionListener() {
                public void safeActionPerformed(final ActionEvent inEvent) {
                    // The facade and user context are looked up at click time, and the order
                    // subtype is fetched then to choose which inspector to open.
                    IInventoryBizFacade invBizFacade =
                            (IInventoryBizFacade) PortalApplicationContext.getBean(
                            "inventoryBizFacade");
                    UserContext userContext =
                            UlcRequestContextFactory.currentUlcRequestContext().getUserContext();
                    MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
                    EquipmentOrderSubTypeEnum orderType =
                            invBizFacade.getSubTypeForEquipmentOrder(
                                    userContext,
                                    messageCollector,
                                    orderGkey);
                    // If the lookup reports an error or returns no subtype, only an error is
                    // logged and no inspector opens.
                    if (!messageCollector.hasError() && orderType != null) {
                        IUiEntityCommandRegistry commandRegistry = ControllerHelper.getUiEntityCommandRegistry();
                        IUiEntityCommand command;
                        // For example, an ELO order opens the ELO inspector and an EDO order opens
                        // the EDO inspector. Any subtype other than ELO, EDO or RAIL falls back to
                        // the export booking inspector.
                        if (EquipmentOrderSubTypeEnum.ELO.equals(orderType)) {
                            command = commandRegistry.get(ArgoUserActions.ORD_INSPECT_ELO);
                        } else if (EquipmentOrderSubTypeEnum.EDO.equals(orderType)) {
                            command = commandRegistry.get(ArgoUserActions.ORD_INSPECT_EDO);
                        } else if (EquipmentOrderSubTypeEnum.RAIL.equals(orderType)) {
                            command = commandRegistry.get(ArgoUserActions.ORD_INSPECT_RAIL_ORDER);
                        } else {
                            command = commandRegistry.get(ArgoUserActions.ORD_INSPECT_EXPORT_BOOKING);
                        }
                        if (command != null) {
                            // Unlike the truck visit link, no entity name is passed here; only the
                            // order key goes in a one-element array.
                            command.execute(null, new Serializable[] {orderGkey});
                        }
                    } else {
                        LOGGER.error("Unexpected error in message collector for getSubTypeForEquipmentOrder!");
                    }
                }
            });
        } else {
            // Without a link, the order number still appears as a plain field, so the row is
            // present either way.
            _view.addFieldToPane(1, RoadCompoundField.GAPPT_APPT_ORDER_NBR, _values, true);
        }

		// Each pane ends with a filler row added after its fields.
		_view.addFillerRow( 1 );
	}

	private void fillContainerPane() {
		// Pane 2 shows the container id, accessory, equipment type, gross weight, four seal
		// numbers, freight kind, truck position and door direction.
		_view.setPaneTitle( 2, RoadApptsPropertyKeys.GAPPT_INSPECTOR_CONTAINER );

		_view.addFieldToPane( 2, RoadApptsField.GAPPT_CTR_ID, _values, true );
        _view.addFieldToPane(2, RoadApptsField.GAPPT_CTR_ACCESSORY_ID, _values, true);
        _view.addFieldToPane(2, RoadCompoundField.GAPPT_APPT_EQTYP_ID, _values, true);

		_view.addFieldToPane( 2, RoadApptsField.GAPPT_CTR_GROSS_WEIGHT, _values, true );
		_view.addFieldToPane( 2, RoadApptsField.GAPPT_CTR_SEAL_NBR1, _values, true );
		_view.addFieldToPane( 2, RoadApptsField.GAPPT_CTR_SEAL_NBR2, _values, true );
		_view.addFieldToPane( 2, RoadApptsField.GAPPT_CTR_SEAL_NBR3, _values, true );
		_view.addFieldToPane( 2, RoadApptsField.GAPPT_CTR_SEAL_NBR4, _values, true );
		_view.addFieldToPane( 2, RoadApptsField.GAPPT_FREIGHT_KIND, _values, true );

        _view.addFieldToPane(2, RoadApptsField.GAPPT_CTR_TRUCK_POSITION, _values, true);
        _view.addFieldToPane(2, RoadApptsField.GAPPT_CTR_DOOR_DIRECTION, _values, true);

		_view.addFillerRow( 2 );
	}

	/**
	 * Adds the unit (if any), event history and routing subpanels.
	 */
	protected void createSubPanels() {
        // The unit panel is added only when the appointment has a unit. The event history and
        // routing panels are always added and keyed by the appointment key.
        Serializable unitGkey = (Serializable) _values.getFieldValue(RoadApptsField.GAPPT_UNIT);
        if (unitGkey != null) {
            addSubPanel(new GateAppointmentUnitInspectorPanel(unitGkey));
        }
        addSubPanel(new EventHistoryInspectorPanel(_gapptPrimaryKey, "GateAppointment"));
        addSubPanel(new GateAppointmentRoutingInspectorPanel(_gapptPrimaryKey));
	}

    protected void obtainFreshValues() {
		// The values are fetched for the entity "GateAppointment" and this key, restricted to the
		// fields collected in _fields.
		_values = ViewHelper.getEntityFieldValues("GateAppointment", _gapptPrimaryKey, _fields, false );

        // Flex fields are fetched separately and given to every subpanel already present. A null
        // key yields null and skips that refresh.
        ValueHolder flexFields = getAllFlexFieldsFromDB();
        if (flexFields != null) {
            for (Object subPanel : _subPanels) {
                AbstractInspectorPanel subpane = (AbstractInspectorPanel) subPanel;
                subpane.refreshFlexFields(flexFields);
            }
        }

        // The value is cast to Long, so any other non-null type throws ClassCastException. A
        // missing value clears the link key.
        _tvapptPrimaryKey = (Long) _values.getFieldValue(RoadApptsField.GAPPT_TRUCK_VISIT_APPOINTMENT);
	}

	protected void createActionsMenuItems() {
    	// Each appointment action is added to the menu only if security grants it. Refused actions
    	// get no menu item at all.
    	List<UserAction> apptActions = RoadUiEntityCommandProvider.getApptActions();
    	for (UserAction userAction : apptActions) {
    		boolean isGranted = isGrantedBySecurity(userAction);
    		if(isGranted) {
    			addToActionsMenu(userAction);
    		}
    	}  
    }
    
    /**
     * Enable or disable action based on the current status which decides on the action
     * @param inUserAction the action whose menu item is updated
     * @param inIsEnabled whether the menu item is enabled
     */
    private void enableDisableAction(UserAction inUserAction, boolean inIsEnabled){
        // Menu items are matched by comparing their action command with the translated text of the
        // registered command. Every item with equal text gets the same enabled state, and each
        // component must be a ULCMenuItem.
        ULCComponent[] components = _view.getActionsButton().getDropDownMenu().getComponents();
        // The command is looked up once, before the loop, because every item is compared against
        // the same text.
        IUiEntityCommand command  = ControllerHelper.getUiEntityCommandRegistry().get(inUserAction);
        for(ULCComponent component : components){
            ULCMenuItem ulcComponent = (ULCMenuItem)component;
            assert command != null;
            if(ulcComponent.getActionCommand().equals(ViewHelper.getTranslation(command.getText()))){
                ulcComponent.setEnabled(inIsEnabled);
            }
        }
    }
    
    /**
     * Checks if the status of this appointment is not closed or cancelled
     * @return whether cancelling or closing is allowed
     */
	private Boolean isCancelCloseActionAllowed() {
    	IAppointmentBizFacade apptBizFacade = (IAppointmentBizFacade) PortalApplicationContext.getBean("appointmentBizFacade");
    	MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		// The backend receives the current user context and a one-element array holding this
		// appointment's key, and its answer is returned unchanged.
		return apptBizFacade.isCancelOrCloseAllowedForGateAppointment(UlcRequestContextFactory.currentUlcRequestContext().getUserContext(), mc, new Serializable[] {_gapptPrimaryKey});
	}

	protected boolean isGrantedBySecurity(UserAction inAction) {
		// The same "APT021" id is used as for the view, so the menu filter in
		// createActionsMenuItems applies that id.
		return ControllerHelper.isGrantedBySecurity(inAction, "APT021" );
	}

	protected void addToActionsMenu(UserAction inUserAction) {
		// Every menu entry is bound to the entity "GateAppointment" and this appointment's key,
		// and no parent component is passed.
		addToActionsMenu(null, inUserAction, "GateAppointment", _gapptPrimaryKey);
	}

	private void addField( MetafieldId inField ) {
		// defineFields must create _fields first, because this only appends to the list that
		// exists.
		_fields.add( inField );
	}

    @Nullable
	private ValueHolder getAllFlexFieldsFromDB() {
        // Without a key there is nothing to look up, and the null return tells obtainFreshValues
        // to skip the subpanel refresh.
        if (_gapptPrimaryKey == null) {
            return null;
        }

		// The flex field lookup is given the table "APT_TABLE_GATE_APPOINTMENTS", the entity
		// "GateAppointment" and the appointment key.
		return getFlexFields("APT_TABLE_GATE_APPOINTMENTS", "GateAppointment", _gapptPrimaryKey);
    }
}
