/*
 * Builds the server-side ULC widget tree for the truck gate form, and reads which sections to show
 * from the GateFormController held by the superclass. configureContentPane stacks its sections top
 * to bottom: a truck search or truck details pane, an optional pre-selection pane, the transaction
 * entry pane, a tab pane of tables and a row of truck buttons. The stack is then wrapped in the
 * center of a border layout pane. The transaction entry pane uses the card pane stored through the
 * superclass accessors, creating it only when none is set yet.
 */
package com.talbero.road.ulc.server.application.view.form;

import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.panel.TabLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TabPanel;
import com.talbero.framework.ulc.server.extension.ULCCarinaButton;
import com.talbero.framework.ulc.server.extension.ULCCarinaComboBox;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.presentation.controller.GateFormController;
import com.ulcjava.base.application.ULCBorderLayoutPane;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCCardPane;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCContainer;
import com.ulcjava.base.application.ULCFiller;
import com.ulcjava.base.application.ULCLabel;
import com.ulcjava.base.application.util.Color;
import com.ulcjava.base.application.util.Font;

/**
 * Implementation class for ULC terminal gate form layout
 */
public class UlcGateFormLayoutStrategy extends GateFormLayoutStrategy {

	/**
	 * Returns whatever the inherited configureComponent builds for this strategy.
	 */
	public Object createComponent() {
		return configureComponent();
	}

	protected GateFormController getFormController() {
		// Narrowing cast that throws ClassCastException if the superclass holds a controller that
		// is not a GateFormController.
		return (GateFormController)super.getFormController();
	}

	public ULCBorderLayoutPane configureContentPane() {
		ULCBoxPane content;
		// The true argument makes a vertical box pane, so the order of the add calls below is the
		// top-to-bottom order on screen.
		content = new ULCBoxPane(true);

		//Create search panel or truck details panel
		if(getFormController().isHasTruckSearchPanel()) {
			// Search takes precedence over details, and if both flags are false neither pane is
			// added; only the search pane expands vertically.
			content.add(ULCBoxPane.BOX_EXPAND_EXPAND, createTruckSearchPane());
		} else if(getFormController().isHasTruckDetailsPanel()){
			content.add(ULCBoxPane.BOX_EXPAND_TOP, createTruckDetailsPane());
		}

        //Create the pre-selection pane

        if(getFormController().getMidPanelFormController() != null){
            // A null mid-panel controller means no pre-selection pane, and createMiddlePane
            // dereferences it, so this check must stay in front of that call.
            content.add(ULCBoxPane.BOX_EXPAND_TOP, createMiddlePane());
        }

		//The transaction tab contains the transaction type drop-down and the transaction panel
		content.add(ULCBoxPane.BOX_EXPAND_TOP, createTransactionDetailsPane());

		//The tab pane is elastic to adjust to the surroundings.
		TabLayoutPanel tabPane = new TabLayoutPanel();

		// When a tab flag is set, the table command map must contain the matching key, because the
		// command is used without a null check.
		if(getFormController().isAppointmentTabRequired()) {
			//Appointments tab
			TabPanel appointmentsTab = new TabPanel(RoadApptsPropertyKeys.LABEL_ALL_APPTS);
			// The command builds its components with a null argument, and the result is cast to
			// ULCComponent to become the tab content.
			VariformUiCommand gatAppointmentTableCommand = getFormController().getTableVariformUiCommandMap().get(
				"GATE_FORM_APPOINTMENT_TABLE");
			appointmentsTab.setContent((ULCComponent) gatAppointmentTableCommand.createComponents(null));
			tabPane.addTab(appointmentsTab);
		}

		if(getFormController().isGroupsTabRequired()) {
			//Groups tab
			TabPanel groupsTab = new TabPanel(RoadPropertyKeys.LABEL_ALL_GROUPS);
			VariformUiCommand gateGroupsTableCommand = getFormController().getTableVariformUiCommandMap().get(
				"GATE_FORM_GROUPS_TABLE");
			groupsTab.setContent((ULCComponent) gateGroupsTableCommand.createComponents(null));
			tabPane.addTab(groupsTab);
		}

		//Transactions tab
		TabPanel transactionsTab = new TabPanel(RoadPropertyKeys.LABEL_ALL_TRANSACTIONS);
		// The transactions tab is always added last, so the tab order is appointments, groups,
		// transactions, with any tab whose flag is off skipped.
		VariformUiCommand truckTransactionCommand =
			getFormController().getTableVariformUiCommandMap().get("TABLE_TRUCK_TRANSACTION");
		transactionsTab.setContent((ULCComponent) truckTransactionCommand.createComponents(null));
		tabPane.addTab(transactionsTab);

		// The tab pane takes BOX_EXPAND_EXPAND so that it, along with a search pane if present,
		// absorbs extra vertical space while the other sections keep their height.
		content.add(ULCBoxPane.BOX_EXPAND_EXPAND, tabPane.getComponent());

		// Finally add the buttons related to the truck transactions
		content.add(ULCBoxPane.BOX_EXPAND_TOP, createTruckButtonsPane());

		ULCBorderLayoutPane centeredContent;
		centeredContent = new ULCBorderLayoutPane();
		// Placing the stack in CENTER lets it fill the whole border layout pane.
		centeredContent.add(content, ULCBorderLayoutPane.CENTER);

		return centeredContent;
	}

	private ULCContainer createTruckSearchPane() {
		ULCBorderLayoutPane pane = new ULCBorderLayoutPane();
		// Search widgets are laid out in two columns and placed in NORTH so they keep their
		// preferred height at the top of the titled border.
		pane.add(getPanelComponent(getFormController().getSearchPanelFormController().getFormWidgets(), 2),
				ULCBorderLayoutPane.NORTH);

		return ViewHelper
				.createTitledBorderPane(pane, ViewHelper.getTranslation(RoadPropertyKeys.LABEL_SEARCH_FOR_TV_TT));
	}

	private ULCContainer createTruckDetailsPane() {
		ULCBorderLayoutPane pane = new ULCBorderLayoutPane();
		// The panel is initialised before it is laid out, and the custom button is added only
		// after layout.
		GateSubFormsULCFormPanel truckDetailsPanel = new GateSubFormsULCFormPanel(getFormController(), getFormController().getTruckPanelFormController().getFormWidgets(), 2);
		truckDetailsPanel.initComponents();
		truckDetailsPanel.layoutComponents();

		CarinaButton customActionButton = getFormController().getCustomActionButton();
		// The custom action button is optional at two levels, and it is added only when both the
		// button and its adapter button are non-null.
		if(customActionButton != null) {
			if(customActionButton.getAdapterButton() != null) {
				truckDetailsPanel.addButton(FrameworkUserActions.EXECUTE, customActionButton.getAdapterButton(), null);
			}
		}

		pane.add(truckDetailsPanel.getComponent(), ULCBorderLayoutPane.NORTH);

		return ViewHelper.createTitledBorderPane(pane, ViewHelper.getTranslation(RoadPropertyKeys.LABEL_TRUCK_DETAILS));
	}

    private ULCContainer createMiddlePane() {
        ULCBoxPane pane = new ULCBoxPane();
        pane.add(ULCBoxPane.BOX_EXPAND_TOP,
                getPanelComponent(getFormController().getMidPanelFormController().getFormWidgets(), 2));

        return ViewHelper.createTitledBorderPane(pane, ViewHelper.getTranslation(RoadPropertyKeys.LABEL_PRE_SELECTION));
    }

	private ULCContainer createTransactionDetailsPane() {
		//The drop down component for types
		ULCComponent dropDownComponent = (ULCComponent)getFormController().getTransactionTypeDropdown().getNativeComponent();
		// The cast assumes the native component is a ULCCarinaComboBox; its popup list is capped
		// at 12 visible rows.
		dropDownComponent.setName("transactionTypeDropdown");
		((ULCCarinaComboBox)dropDownComponent).setMaximumRowCount(12);

		// The card pane is created only when none is stored yet, so repeated calls reuse the same
		// one.
		if (getTransactionDetailsCardPane() == null) {
			setTransactionDetailsCardPane(new ULCCardPane());
		}

		//Add the clear and save buttons to their own pane for placement on the far right
		ULCBoxPane buttonPane = new ULCBoxPane(false);
		// In this horizontal box pane the expanding filler takes the free width, which pushes the
		// clear and save buttons to the right edge.
		buttonPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, new ULCFiller());
		buttonPane.add(ULCBoxPane.BOX_RIGHT_BOTTOM, (ULCCarinaButton)getFormController().getClearTransactionButton().getAdapterButton());
		buttonPane.add(ULCBoxPane.BOX_RIGHT_BOTTOM, (ULCCarinaButton)getFormController().getSaveTransactionButton().getAdapterButton());

		//Put the dropdown to the left
		//Put the  drop-down behind a background pane to change the state
		ULCBoxPane pane = new ULCBoxPane(true);
		pane.add(ULCBoxPane.BOX_LEFT_TOP, dropDownComponent);
		pane.add(ULCBoxPane.BOX_EXPAND_TOP, getTransactionDetailsCardPane());
		//Put the custom transaction action button at the right
		pane.add(ULCBoxPane.BOX_RIGHT_BOTTOM, (ULCCarinaButton)getFormController().getCustomTranActionButton().getAdapterButton());

		//Add the dropdown and the card line to the left panel with a border title
		ULCBoxPane outerPane = new ULCBoxPane(true);
		// The title joins the upper-cased stage id and the translated label, so a stage id
		// "ingate" gives "INGATE " followed by the translation.
		outerPane.add(ULCBoxPane.BOX_EXPAND_TOP, ViewHelper.createTitledBorderPane(pane,
			getFormController().getStageId().toUpperCase() + " " + ViewHelper.getTranslation(RoadPropertyKeys.TRAN_ENTRY)));

		//Then add the button panel to the right panel which gridbag-pushes it to the right side.
		outerPane.add(ULCBoxPane.BOX_RIGHT_TOP, buttonPane);
		// Called after the card pane has been set above.
		addEmptyPaneToTransactionDetailsPane();

		return outerPane;
	}

	private ULCComponent createTruckButtonsPane() {
		//Define the refresh button
		ULCButton refreshButton = getULCButton(getFormController().getRefreshButton());
		refreshButton.setToolTipText(ViewHelper.getTranslation(RoadPropertyKeys.REFRESH_LOVS));

		ULCLabel msgLabel = getULCLabel(getFormController().getMsgLabel());
		// The message label keeps its own font size but is made bold and blue.
		msgLabel.setFont(msgLabel.getFont().deriveFont(Font.BOLD));
		msgLabel.setForeground(Color.blue);

		ULCLabel consoleLabel = getULCLabel(getFormController().getConsoleLabel());
		Font currentFont = consoleLabel.getFont();
		// The console font is made one point larger and bold, for example size 12 becomes 13.
		consoleLabel.setFont(currentFont.deriveFont(currentFont.getSize() + 1f).deriveFont(Font.BOLD));

		ULCLabel timerLiveIndicatorLabel = getULCLabel(getFormController().getTimerLiveIndicatorLabel());
		// The console label's original font is reused here, so the timer indicator matches the
		// console size and weight rather than keeping its own font.
		timerLiveIndicatorLabel.setFont(currentFont.deriveFont(currentFont.getSize() + 1f).deriveFont(Font.BOLD));
		timerLiveIndicatorLabel.setForeground(Color.blue);

		ULCBoxPane pane = new ULCBoxPane();
		pane.add(ULCBoxPane.BOX_LEFT_CENTER, refreshButton);
		pane.add(ULCBoxPane.BOX_LEFT_CENTER, getULCButton(getFormController().getTruckPanelHelpButton()));
		pane.add(ULCBoxPane.BOX_LEFT_CENTER, getULCButton(getFormController().getInfoButton()));
		pane.add(ULCBoxPane.BOX_LEFT_CENTER, consoleLabel);
		pane.add(ULCBoxPane.BOX_LEFT_CENTER, timerLiveIndicatorLabel);
		// Expanding fillers on both sides of the message label keep it centred between the
		// left-hand controls and the right-hand buttons.
		pane.add(ULCBoxPane.BOX_EXPAND_CENTER, new ULCFiller());
		// The message label sits in the centre, padded by fillers on both ends.
		pane.add(ULCBoxPane.BOX_CENTER_EXPAND, msgLabel);
		pane.add(ULCBoxPane.BOX_EXPAND_CENTER, new ULCFiller());
		pane.add(ULCBoxPane.BOX_RIGHT_CENTER, getULCButton(getFormController().getConfirmArrivalButton()));
		//The trouble button is only shown when it is needed
		if (getFormController().isTroubleBtnNeeded()) pane.add(ULCBoxPane.BOX_RIGHT_CENTER, getULCButton(getFormController().getProceedToTroubleButton()));
		pane.add(ULCBoxPane.BOX_RIGHT_CENTER, getULCButton(getFormController().getFinishTruckButton()));
		// The stop-polling button is checked for null on the controller before wrapping, while the
		// restart button is checked after getULCButton returns.
		if(getFormController().getStopPollingTimerButton() != null) {
			pane.add(ULCBoxPane.BOX_RIGHT_CENTER, getULCButton(getFormController().getStopPollingTimerButton()));
		}
		ULCButton restartButton = getULCButton(getFormController().getRestartButton());
		if(restartButton != null) {
			pane.add(ULCBoxPane.BOX_RIGHT_CENTER, restartButton);
		}
		// Cancel is always added last, so it ends up as the rightmost control.
		pane.add(ULCBoxPane.BOX_RIGHT_CENTER, getULCButton(getFormController().getCancelTruckButton()));

		return pane;
	}
}
