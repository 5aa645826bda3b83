/*
 * Builds the ZK component tree for the gate form. The tree is a titled border layout whose centre
 * stacks either the truck search or the truck details panel, an optional pre-selection panel, the
 * transaction entry area and a tabbox, and whose south region holds the truck action buttons.
 * createComponent must run first: it stores the gate form controller and gate form that every
 * private builder reads, and it sets the initialized flag. The transaction card pane is created
 * once and reused, so getTransactionPane and addEmptyPaneToTransactionDetailsPane depend on a
 * previous build.
 */
package com.talbero.road.zk.view;

import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.zk.view.AbstractZkFormPanel;
import com.talbero.framework.zk.view.ZButton;
import com.talbero.framework.zk.view.ZFormButtons;
import com.talbero.framework.zk.view.ZPopupLov;
import com.talbero.framework.zk.view.ZViewField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.presentation.controller.ConfigurableGateFormController;
import com.talbero.road.presentation.controller.GateFormController;
import com.talbero.road.zk.ZkCardPane;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Borderlayout;
import org.zkoss.zul.Center;
import org.zkoss.zul.Div;
import org.zkoss.zul.Groupbox;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.South;
import org.zkoss.zul.Space;
import org.zkoss.zul.Tab;
import org.zkoss.zul.Tabbox;
import org.zkoss.zul.Tabpanel;
import org.zkoss.zul.Tabpanels;
import org.zkoss.zul.Tabs;
import org.zkoss.zul.Vbox;

public class ZkGateFormLayoutStrategy extends AbstractGateZkFormLayoutStrategy {
    /**
     * Card pane that shows one transaction form at a time. It stays null until
     * createTransactionDetailsPane first runs.
     */
    private ZkCardPane _transactionDetailsCardPane;
    private GateFormController _gateFormController;
    private GateZkForm _gateZkForm;
    /**
     * Set only at the end of createComponent, so it stays false if building throws partway
     * through.
     */
    private boolean _initialized;

    private static void configureTabPanel(Tabpanel inTransactionsTabpanel) {
        // All three tabs use this fixed height, which keeps the tab area the same size whichever
        // tab is selected.
        inTransactionsTabpanel.setHeight("130px");
        inTransactionsTabpanel.setHflex("1");
    }

    /**
     * Returns null for a null button, so callers can test optional buttons without checking the
     * CarinaButton first.
     */
    private static ZButton getZkButton(CarinaButton inCarinaButton) {
        if (inCarinaButton != null) {
            return (ZButton) inCarinaButton.getAdapterButton();
        }
        return null;
    }
    private static ZViewField getLabel(ICarinaWidget inCarinaWidget) {
        // Returns null when the widget is missing or its native component is not a ZViewField,
        // which lets callers skip labels the controller did not supply.
        if (inCarinaWidget != null && inCarinaWidget.getNativeComponent() instanceof ZViewField) {
            return (ZViewField) inCarinaWidget.getNativeComponent();
        }
        return null;
    }

    /**
     * Overrides the parent to create a component and layout based on one or more zk form sub panels.
     */
    @Override
    public Object createComponent() {
        // The controller must be a GateFormController and its UI processor a GateZkForm, or these
        // casts throw.
        _gateFormController = (GateFormController) super.getFormController();
        _gateZkForm = (GateZkForm) _gateFormController.getGateUiProcessor();
        _gateZkForm.setVflex("1");

        Borderlayout outermostBlayout = new Borderlayout();
        outermostBlayout.setVflex("1");
        // The cast relies on getTitledComponent wrapping the layout in a Groupbox.
        Groupbox outerBox = (Groupbox) getTitledComponent(outermostBlayout, RoadPropertyKeys.CENTERED_CONTENT_LABEL);
        setMaxHflexAndVflex(outerBox);

        Center contentPanel = new Center();
        contentPanel.setVflex("1");
        South buttonPanel = new South();
        // min lets the button strip take only the height it needs, so the centre region gets the
        // rest.
        buttonPanel.setVflex("min");
        outermostBlayout.appendChild(contentPanel);
        outermostBlayout.appendChild(buttonPanel);

        //VBox parent for search area , truck details area, transaction type dropdown, transaction panel, and tabbox
        Vbox contentVbox = new Vbox();
        setMaxHflexAndVflex(contentVbox);
        contentPanel.appendChild(contentVbox);

        //Search Panel
        if (_gateFormController.isHasTruckSearchPanel()) {
            contentVbox.appendChild(createTruckSearchPane());
        } else if (_gateFormController.isHasTruckDetailsPanel()) {
            contentVbox.appendChild(createTruckDetailsPane());
        }

        //Pre-Selection panel
        if (_gateFormController.getMidPanelFormController() != null) {
            contentVbox.appendChild(createMiddlePane());
        }

        //Transaction Details panel
        Hbox transactionDetailsPane = createTransactionDetailsPane();
        transactionDetailsPane.setVflex("1");
        contentVbox.appendChild(transactionDetailsPane);

        //tabs for transactions, appointments, groups
        Tabbox tabbox = new Tabbox();
        tabbox.setHflex("1");
        Tabs tabs = new Tabs();
        Tabpanels tabPanels = new Tabpanels();
        tabPanels.setHflex("1");
        tabbox.appendChild(tabs);
        tabbox.appendChild(tabPanels);
        contentVbox.appendChild(tabbox);

        if (_gateFormController.isAppointmentTabRequired()) {
            Tabpanel appointmentsTabpanel = new Tabpanel();
            configureTabPanel(appointmentsTabpanel);
            Tab appointmentsTab = new Tab(FrameworkPresentationUtils.getTranslation(RoadApptsPropertyKeys.LABEL_ALL_APPTS));
            appointmentsTabpanel.appendChild(_gateZkForm.getAppointmentsTableWindow());
            tabPanels.appendChild(appointmentsTabpanel);
            tabs.appendChild(appointmentsTab);
        }

        if (_gateFormController.isGroupsTabRequired()) {
            Tabpanel groupsTabpanel = new Tabpanel();
            configureTabPanel(groupsTabpanel);
            Tab groupsTab = new Tab(FrameworkPresentationUtils.getTranslation(RoadPropertyKeys.LABEL_ALL_GROUPS));
            groupsTabpanel.appendChild(_gateZkForm.getGroupsTableWindow());
            tabPanels.appendChild(groupsTabpanel);
            tabs.appendChild(groupsTab);

        }

        // The transactions tab is always added, so the tabbox is never empty.
        Tabpanel transactionsTabpanel = new Tabpanel();
        configureTabPanel(transactionsTabpanel);
        Tab transactionsTab = new Tab(FrameworkPresentationUtils.getTranslation(RoadPropertyKeys.LABEL_ALL_TRANSACTIONS));
        transactionsTabpanel.appendChild(_gateZkForm.getTransactionsTableWindow());
        tabPanels.appendChild(transactionsTabpanel);
        tabs.appendChild(transactionsTab);

        //panel which will contain the status bar with buttons.
        Vbox tabsAndButtonVbox = new Vbox();
        setMaxHflexAndVflex(tabsAndButtonVbox);
        buttonPanel.appendChild(tabsAndButtonVbox);

        //truck buttons - below tabs
        Hbox truckButtonsPane = createTruckButtonsPane();
        tabsAndButtonVbox.appendChild(truckButtonsPane);

        // The flag is set only after every child has been built and attached.
        _initialized = true;
        return outerBox;
    }

    /**
     * Created props and logic for search panel.
     *
     * @return Hbox containing the search panel.
     */
    private Hbox createTruckSearchPane() {
        // Each sub-form panel is built with 2 as its column count, the same as the truck details
        // and pre-selection panels.
        AbstractZkFormPanel zkSearchFormPanel = new GateSubFormsZkFormPanel(this,
                _gateFormController.getSearchPanelFormController().getFormWidgets(), 2);
        Hbox searchBox = new Hbox();
        searchBox.setHflex("1");
        searchBox.appendChild(getTitledComponent(zkSearchFormPanel, RoadPropertyKeys.LABEL_SEARCH_FOR_TV_TT));
        // The panel is initialized and laid out after it has been placed inside its titled
        // wrapper.
        zkSearchFormPanel.initComponents();
        zkSearchFormPanel.layoutComponents();
        return searchBox;
    }

    /**
     * Created props and logic for panel Truck details.
     *
     * @return Hbox containing truck details panel
     */
    private Hbox createTruckDetailsPane() {
        AbstractZkFormPanel zkTruckDetailsFormPanel = new GateSubFormsZkFormPanel(this,
                _gateFormController.getTruckPanelFormController().getFormWidgets(), 2);

        Hbox truckDetailsBox = new Hbox();
        truckDetailsBox.setHflex("1");

        truckDetailsBox.appendChild(getTitledComponent(zkTruckDetailsFormPanel, RoadPropertyKeys.LABEL_TRUCK_DETAILS));
        zkTruckDetailsFormPanel.initComponents();
        zkTruckDetailsFormPanel.layoutComponents();

        CarinaButton customActionButton = _gateFormController.getCustomActionButton();
        // The button is added only when both the CarinaButton and its adapter button exist.
        if (customActionButton != null && customActionButton.getAdapterButton() != null) {
            zkTruckDetailsFormPanel.addButton(FrameworkUserActions.EXECUTE, customActionButton.getAdapterButton(), null);
        }

        zkTruckDetailsFormPanel.setVflex("1");
        zkTruckDetailsFormPanel.setClass("showVerticalScrollAuto");

        return truckDetailsBox;
    }

    /**
     * Get the Gate Mid-panel Pane for user  to place gate related  user controls.
     *
     * @return Hbox container for GateMidPanel surface
     */
    private Hbox createMiddlePane() {
        AbstractZkFormPanel zkMiddlePanel = new GateSubFormsZkFormPanel(this,
                _gateFormController.getMidPanelFormController().getFormWidgets(), 2);
        Hbox middleBox = new Hbox();

        middleBox.setHflex("1");

        middleBox.appendChild(getTitledComponent(zkMiddlePanel, RoadPropertyKeys.LABEL_PRE_SELECTION));
        zkMiddlePanel.initComponents();
        zkMiddlePanel.layoutComponents();
        zkMiddlePanel.setVflex("1");
        zkMiddlePanel.setClass("showVerticalScrollAuto");
        return middleBox;
    }

    /**
     * Gets the transaction pane that holds all the forms associated with running a specific transaction.
     * Transaction type dropdown sits above the transaction pane.
     *
     * @return Hbox containing the titled transaction entry area (dropdown, transaction pane, action buttons)
     */
    private Hbox createTransactionDetailsPane() {
        // The fixed id makes the dropdown addressable within its ZK ID space. The cast needs the
        // dropdown's native component to be a ZPopupLov.
        ZPopupLov dropDownComponent = (ZPopupLov) _gateFormController.getTransactionTypeDropdown().getNativeComponent();
        dropDownComponent.setId("transactionTypeDropdown");
        // Reusing the existing pane keeps any cards added earlier, so rebuilding the layout does
        // not drop them.
        if (_transactionDetailsCardPane == null) {
            _transactionDetailsCardPane = new ZkCardPane();
            _transactionDetailsCardPane.setHflex("1");
            _transactionDetailsCardPane.setVflex("1");
            _transactionDetailsCardPane.setAlign("center");
            _transactionDetailsCardPane.setSclass("showVerticalScrollAuto");
        }
        Hbox transactionPaneHbox = new Hbox();
        transactionPaneHbox.setHflex("1");
        transactionPaneHbox.setVflex("1");
        Vbox innerVbox = new Vbox();
        innerVbox.setVflex("1");
        innerVbox.setHflex("1");
        // title of the transactions component.
        String title = _gateFormController.getStageId();
        // For example, a stage id of "ingate" gives "INGATE " followed by the translated
        // transaction-entry label. A null stage id makes this line throw.
        title = title.toUpperCase() + " " + FrameworkPresentationUtils.getTranslation(RoadPropertyKeys.TRAN_ENTRY);
        Component titledComponent = getTitledComponent(innerVbox, title);
        setMaxHflexAndVflex((Groupbox) titledComponent);
        transactionPaneHbox.appendChild(titledComponent);
        ZFormButtons dropDownButtonBar = new ZFormButtons();
        dropDownButtonBar.setHflex("1");
        Div leftDropDownCell = dropDownButtonBar.getLeftCellDiv();
        leftDropDownCell.appendChild(dropDownComponent);
        innerVbox.appendChild(dropDownButtonBar);
        ZFormButtons clearSaveButtonPane = new ZFormButtons();
        Div rightCellDiv = clearSaveButtonPane.getRightCellDiv();
        rightCellDiv.appendChild((ZButton) _gateFormController.getCustomTranActionButton().getAdapterButton());
        rightCellDiv.appendChild((ZButton) _gateFormController.getClearTransactionButton().getAdapterButton());
        rightCellDiv.appendChild((ZButton) _gateFormController.getSaveTransactionButton().getAdapterButton());
        // The save button starts out disabled every time this pane is built.
        _gateFormController.getSaveTransactionButton().setEnabled(false);
        Hbox transactionHbox = new Hbox();
        transactionHbox.setVflex("1");
        transactionHbox.setHflex("1");


        // The card pane sits inside a flexing Hbox, so whichever card is selected fills the entry
        // area between the dropdown bar and the button bar.
        transactionHbox.appendChild(getTransactionPane());
        innerVbox.appendChild(transactionHbox);
        innerVbox.appendChild(clearSaveButtonPane);


        return transactionPaneHbox;
    }

    /**
     * Creates the buttons pane with buttons for next stage, help, cancel, confirm arrival; status pane.
     *
     * @return Hbox child of border layout south.
     */
    private Hbox createTruckButtonsPane() {
        Hbox buttonPaneHbox = new Hbox();

        // When the text of a status label changes, the whole button row is invalidated so ZK
        // redraws it. One listener instance is shared by all three labels.
        EventListener onLabelChangeListener = new EventListener() {
            public void onEvent(Event inEvent) throws Exception {
                buttonPaneHbox.invalidate();
            }
        };
        // The refresh, message, console and timer widgets are optional, so each is checked for
        // null before it is styled or added.
        ZButton refreshButton = getZkButton(_gateFormController.getRefreshButton());
        if(refreshButton != null){
            refreshButton.setTooltip(FrameworkPresentationUtils.getTranslation(RoadPropertyKeys.REFRESH_LOVS));
        }
        Label msgLabel = getLabel(_gateFormController.getMsgLabel());
        if (msgLabel != null){
            msgLabel.addEventListener(Events.ON_CHANGE, onLabelChangeListener);
            msgLabel.setStyle("color:blue;font-weight:bold;");
        }
        Label consoleLabel = getLabel(_gateFormController.getConsoleLabel());
        if(consoleLabel != null) {
            consoleLabel.setStyle("font-weight:bold;");
            consoleLabel.addEventListener(Events.ON_CHANGE, onLabelChangeListener);
        }
        Label timerLiveIndicatorLabel = getLabel(_gateFormController.getTimerLiveIndicatorLabel());
        if(timerLiveIndicatorLabel != null){
            timerLiveIndicatorLabel.setStyle("color:blue;font-weight:bold;");
            timerLiveIndicatorLabel.addEventListener(Events.ON_CHANGE, onLabelChangeListener);
        }
        ZFormButtons buttonPane = new ZFormButtons();
        buttonPane.setHflex("1");
        Div rightCellDiv = buttonPane.getRightCellDiv();
        Div leftCellDiv = buttonPane.getLeftCellDiv();
        if (refreshButton != null) {
            leftCellDiv.appendChild(refreshButton);
        }
        // The help and info buttons are appended without a null check.
        leftCellDiv.appendChild(getZkButton(_gateFormController.getTruckPanelHelpButton()));
        leftCellDiv.appendChild(getZkButton(_gateFormController.getInfoButton()));
        // Spaces separate the status labels, and each one is added even when the label next to it
        // is absent.
        leftCellDiv.appendChild(new Space());
        if (consoleLabel != null) {
            leftCellDiv.appendChild(consoleLabel);
        }
        leftCellDiv.appendChild(new Space());
        if (timerLiveIndicatorLabel != null) {
            leftCellDiv.appendChild(timerLiveIndicatorLabel);
        }
        leftCellDiv.appendChild(new Space());
        if (msgLabel != null) {
            leftCellDiv.appendChild(msgLabel);
        }
        leftCellDiv.appendChild(new Space());
        rightCellDiv.appendChild(getZkButton(_gateFormController.getConfirmArrivalButton()));
        // The trouble button is added only when the controller asks for it. It sits between
        // confirm arrival and finish truck.
        if (_gateFormController.isTroubleBtnNeeded()) {
            rightCellDiv.appendChild(getZkButton(_gateFormController.getProceedToTroubleButton()));
        }
        rightCellDiv.appendChild(getZkButton(_gateFormController.getFinishTruckButton()));

        // The stop-polling button appears only when the controller provides one.
        if (_gateFormController.getStopPollingTimerButton() != null) {
            rightCellDiv.appendChild(getZkButton(_gateFormController.getStopPollingTimerButton()));
        }

        ZButton restartButton = getZkButton(_gateFormController.getRestartButton());
        if (restartButton != null) {
            rightCellDiv.appendChild(restartButton);
        }
        // Cancel is appended last, so it is always the rightmost button in the right cell.
        rightCellDiv.appendChild(getZkButton(_gateFormController.getCancelTruckButton()));
        buttonPaneHbox.setHflex("1");
        buttonPaneHbox.appendChild(buttonPane);
        return buttonPaneHbox;
    }

    @Override
    public ZkCardPane getTransactionPane() {
        return _transactionDetailsCardPane;
    }

    @Override
    public ConfigurableGateFormController getGateFormController() {
        return _gateFormController;
    }

    /**
     * Creates an empty pane(VBox) adds it to the gate transaction details pane and sets to be the active drop down layout.
     */
    protected void addEmptyPaneToTransactionDetailsPane() {
        Vbox emptyPane = new Vbox();
        emptyPane.setWidth("10%");
        emptyPane.setHeight("10%");
        getTransactionPane().addCard(GateFormController.EMPTY_PANEL_KEY, emptyPane);
        getTransactionPane().setSelectedName(GateFormController.EMPTY_PANEL_KEY);
    }

    protected Vbox getTransactionPanelComponent(ICarinaWidget[] inPanelWidgets, int inMinColumnCount) {
        // Passes this strategy to the inherited overload.
        return getTransactionPanelComponent(this, inPanelWidgets, inMinColumnCount);
    }

    @Override
    public boolean isInitialized() {
        return _initialized;
    }
}
