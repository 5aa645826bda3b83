/*
 * Shows one truck visit appointment, looked up by its primary key, as a read-only inspector form
 * with sub-panels and an actions menu. defineFields lists the metafields, obtainFreshValues reads
 * them into _values and pushes the entity's flex fields to every sub-panel, and fillPanes spreads
 * the values over three panes. configureInspectorView asks the appointment facade whether cancel
 * and close are allowed and enables or disables both menu items to match. getTitle,
 * configureInspectorView and the fill methods all read _values, so they depend on
 * obtainFreshValues having run, which in turn needs _fields from defineFields.
 */
package com.talbero.road.ulc.server.application.appointment.controller.form;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.ulc.server.application.controller.form.AbstractArgoInspectorViewController;
import com.talbero.argo.ulc.server.application.controller.form.AbstractInspectorPanel;
import com.talbero.argo.ulc.server.application.view.ArgoIcons;
import com.talbero.argo.ulc.server.application.view.form.ArgoInspectorView;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.ulc.server.application.controller.ControllerHelper;
import com.talbero.framework.ulc.server.application.controller.IUiEntityCommand;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.road.RoadApptsBizMetafield;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.portal.IAppointmentBizFacade;
import com.talbero.road.ulc.server.application.appointment.view.component.GateAppointmentChildTableViewInspectorPanel;
import com.talbero.road.ulc.server.application.controller.RoadUiEntityCommandProvider;
import com.talbero.services.ulc.server.application.view.component.EventHistoryInspectorPanel;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCLabel;
import com.ulcjava.base.application.ULCMenuItem;
import com.ulcjava.base.application.util.ULCIcon;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class TruckVisitAppointmentInspectorViewController extends AbstractArgoInspectorViewController {

    /**
     * Key of the appointment shown; it drives the value lookup, both sub-panels, each menu action,
     * the flex field read and the cancel/close check.
     */
    private Serializable _tvapptPrimaryKey;
    /**
     * Metafields fetched by obtainFreshValues; set only in defineFields.
     */
    private MetafieldIdList _fields;
    /**
     * Fetched field values; stays null until obtainFreshValues runs.
     */
    private ValueHolder _values;
    public static final int NORTH = 0;


    public TruckVisitAppointmentInspectorViewController(Serializable inTvapptPrimaryKey) {
        _tvapptPrimaryKey = inTvapptPrimaryKey;
        // Variform id "APT022" is also the id isGrantedBySecurity checks actions against.
        _view = new ArgoInspectorView("APT022");
    }

    @Nullable
    protected String getTitle() {
        // The appointment number is the only argument for the translated title; a null number
        // becomes the text "null" through String.valueOf.
        return ViewHelper.getTranslation(RoadApptsPropertyKeys.TRUCK_VISIT_APPOINTMENT_INSPECTOR,
                new Object[]{String.valueOf((Object) _values.getFieldValue(RoadApptsField.TVAPPT_NBR))});
    }

    @Override
    protected void configureInspectorView() {
        super.configureInspectorView();
        // A single facade answer controls both cancel and close; the Boolean is unboxed when
        // passed to enableDisableAction, so a null answer would throw.
        Boolean isAllowed = isCancelCloseActionAllowed();
        enableDisableAction(ArgoUserActions.ROD_CANCEL_TRUCK_VISIT_APPOINTMENT, isAllowed);
        enableDisableAction(ArgoUserActions.ROD_CLOSE_TRUCK_VISIT_APPOINTMENT, isAllowed);
        // Copies the same appointment number that the title shows.
        setClipboardCopyString(String.valueOf((Object) _values.getFieldValue(RoadApptsField.TVAPPT_NBR)));
    }

    /**
     * Finds menu items by comparing each drop-down item's action command with the translated text
     * of the command registered for the action, then toggles every match. If the action was never
     * added, for example because security denied it, nothing matches and nothing changes. Every
     * drop-down component is cast to ULCMenuItem.
     */
    private void enableDisableAction(UserAction inUserAction, boolean inIsEnabled){
        ULCComponent[] components = _view.getActionsButton().getDropDownMenu().getComponents();
        IUiEntityCommand command = ControllerHelper.getUiEntityCommandRegistry().get(inUserAction);
        for (ULCComponent component : components) {
            ULCMenuItem ulcComponent = (ULCMenuItem) component;
            assert command != null;
            if (ulcComponent.getActionCommand().equals(ViewHelper.getTranslation(command.getText()))){
                ulcComponent.setEnabled(inIsEnabled);
            }
        }
    }


    /**
     * Every field that fillPanes shows must be listed here to be fetched;
     * TVAPPT_ASSOCIATED_GATE_APPT_IDS is fetched but placed on no pane.
     */
    protected void defineFields() {
        _fields = new MetafieldIdList();
        _fields.add(RoadApptsField.TVAPPT_NBR);
        _fields.add(RoadApptsBizMetafield.TVAPPT_ASSOCIATED_GATE_APPT_IDS);
        _fields.add(RoadCompoundField.TVAPPT_TRUCKING_COMPANY_ID);
        _fields.add(RoadCompoundField.TVAPPT_TRUCK_DRIVER_CARD_ID);
        _fields.add(RoadCompoundField.TVAPPT_GATE_ID);
        _fields.add(RoadApptsField.TVAPPT_NOTES);
        _fields.add(RoadApptsField.TVAPPT_REFERENCE_NBR);
        _fields.add(RoadApptsField.TVAPPT_REQUESTED_DATE);
        _fields.add(RoadApptsField.TVAPPT_STATE);
        _fields.add(RoadApptsField.TVAPPT_TRUCK_ID);
        _fields.add(RoadCompoundField.TVAPPT_SLOT_START_DATE);
        _fields.add(RoadCompoundField.TVAPPT_SLOT_END_DATE);
        _fields.add(RoadCompoundField.TVAPPT_QUOTA_RULE_ID);
        _fields.add(RoadCompoundField.TVAPPT_TRUCK_DRIVER_LICENSE);
        _fields.add(RoadCompoundField.TVAPPT_TRUCK_DRIVER_NAME);
    }

    protected void fillPanes() {
        // Clearing first keeps a repeated fill from adding the same rows twice. Pane 0 holds the
        // appointment, pane 1 the details and pane 2 the quota.
        _view.clearPanes();
        fillTvapptPane();
        fillDetailsPane();
        fillQuotaRulesPane();
    }

    private void fillTvapptPane() {
        _view.setPaneTitle(0, RoadApptsPropertyKeys.TVAPPT_APPOINTMENT);
        ULCIcon icon = ArgoIcons.EQUIPMENT_ORDER_87x53_NORMAL.getIcon();
        ULCLabel iconLabel = new ULCLabel(icon);
        _view.addComponent(0, 2, ULCBoxPane.BOX_CENTER_TOP, iconLabel);
        _view.addFieldToPane(0, RoadApptsField.TVAPPT_NBR, _values, true);
        _view.addFieldToPane(0, RoadApptsField.TVAPPT_STATE, _values, true);
        _view.addFillerRow(0);
    }
    private void fillQuotaRulesPane() {
        _view.setPaneTitle(2, RoadApptsPropertyKeys.TVAPPT_QUOTA);
        _view.addFieldToPane(2, RoadCompoundField.TVAPPT_QUOTA_RULE_ID,_values, true);
        _view.addFieldToPane(2, RoadCompoundField.TVAPPT_SLOT_START_DATE,_values, true);
       _view.addFieldToPane(2, RoadCompoundField.TVAPPT_SLOT_END_DATE,_values, true);

        _view.addFillerRow(2);
    }

    private void fillDetailsPane(){
        _view.setPaneTitle(1, RoadApptsPropertyKeys.TVAPPT_INSPECTOR_DETAILS);
        _view.addFieldToPane(1, RoadCompoundField.TVAPPT_TRUCKING_COMPANY_ID,_values, true);
        _view.addFieldToPane(1, RoadCompoundField.TVAPPT_TRUCK_DRIVER_CARD_ID,_values, true);
        _view.addFieldToPane(1, RoadCompoundField.TVAPPT_TRUCK_DRIVER_LICENSE,_values, true);
        _view.addFieldToPane(1, RoadCompoundField.TVAPPT_TRUCK_DRIVER_NAME,_values, true);
        _view.addFieldToPane(1, RoadCompoundField.TVAPPT_GATE_ID,_values, true);
        _view.addFieldToPane(1, RoadApptsField.TVAPPT_NOTES,_values, true);
        _view.addFieldToPane(1, RoadApptsField.TVAPPT_REQUESTED_DATE,_values, true);
        _view.addFieldToPane(1, RoadApptsField.TVAPPT_REFERENCE_NBR,_values, true);
        _view.addFieldToPane(1, RoadApptsField.TVAPPT_TRUCK_ID,_values, true);

        _view.addFillerRow(1);
    }

    /**
     * Both sub-panels are built from the key alone and do not read _values.
     */
    protected void createSubPanels() {
        addSubPanel(new EventHistoryInspectorPanel(_tvapptPrimaryKey, "TruckVisitAppointment"));
        addSubPanel(new GateAppointmentChildTableViewInspectorPanel(_tvapptPrimaryKey));
    }


    protected void obtainFreshValues() {
        // Replaces _values with a fresh read of the fields listed in _fields.
        _values = ViewHelper.getEntityFieldValues("TruckVisitAppointment", _tvapptPrimaryKey,
                                                  _fields, false);
        ValueHolder flexFields = getAllFlexFieldsFromDB();
        // getAllFlexFieldsFromDB returns null when there is no key, and then no sub-panel is
        // refreshed.
        if (flexFields != null) {
            for (Object subPanel : _subPanels) {
                // Assumes each registered sub-panel is an AbstractInspectorPanel.
                AbstractInspectorPanel subpane = (AbstractInspectorPanel) subPanel;
                subpane.refreshFlexFields(flexFields);
            }
        }
    }

    protected void createActionsMenuItems() {

        // Only actions that pass the "APT022" security check are added, so a denied action never
        // shows in the menu.
        List<UserAction> apptActions = RoadUiEntityCommandProvider.getTvapptActions();
        for (UserAction userAction : apptActions) {
            boolean isGranted = isGrantedBySecurity(userAction);
            if (isGranted) {
                addToActionsMenu(userAction);
            }
        }
    }

    protected void addToActionsMenu(UserAction inUserAction) {
        // Binds the action to the TruckVisitAppointment entity and this key.
        addToActionsMenu(null, inUserAction, "TruckVisitAppointment", _tvapptPrimaryKey);
    }


    protected boolean isGrantedBySecurity(UserAction inAction) {
        return ControllerHelper.isGrantedBySecurity(inAction, "APT022");
    }

    @Nullable
    private ValueHolder getAllFlexFieldsFromDB() {
        // Without a key there is no row to read flex fields from.
        if (_tvapptPrimaryKey == null) {
            return null;
        }
        return getFlexFields("APT_TABLE_TRUCK_VISIT_APPOINTMENTS", "TruckVisitAppointment",
                _tvapptPrimaryKey);
    }
    private Boolean isCancelCloseActionAllowed(){

        IAppointmentBizFacade apptBizFacade =  (IAppointmentBizFacade) PortalApplicationContext.getBean("appointmentBizFacade");
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        // The facade takes an array of keys; here it holds just this appointment's key.
        return apptBizFacade.isCancelOrCloseAllowedForTVAppointment(UlcRequestContextFactory.currentUlcRequestContext().getUserContext(), mc, new Serializable[]{_tvapptPrimaryKey});

    }

}
