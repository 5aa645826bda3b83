package com.talbero.road.ulc.server.application.view.form;

import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.extension.ULCCarinaButton;
import com.talbero.framework.ulc.server.extension.ULCCarinaComboBox;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.presentation.controller.GateIFTFormController;
import com.ulcjava.base.application.ULCBorderLayoutPane;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCCardPane;
import com.ulcjava.base.application.ULCComponent;

/**
 * Gate layout for unit entry: a unit search pane above a unit validate/update pane, with no tabs
 * and no truck button bar.
 */
public class UlcIFTGateFormLayoutStrategy extends GateFormLayoutStrategy {

	private IMetafieldFormView _unitSearchPanel;

	/**
	 * Narrows the controller type. A controller of any other type fails here with a
	 * ClassCastException.
	 */
	@Override
    protected GateIFTFormController getFormController() {
		return (GateIFTFormController) super.getFormController();
	}

	public Object createComponent() {
		return configureComponent();
	}

	public ULCBorderLayoutPane configureContentPane() {

		//Construct the step content pane
		ULCBoxPane content;
		// Two rows: the search pane on top and the unit details below.
		content = new ULCBoxPane(1, 2);

		//Create search panel
		content.add(ULCBoxPane.BOX_EXPAND_TOP, createUnitSearchPane());

		//The transaction tab contains the transaction type drop-down and the transaction panel
		content.add(ULCBoxPane.BOX_EXPAND_CENTER, createUnitDetailsPane());

		ULCBorderLayoutPane centeredContent = new ULCBorderLayoutPane();
		// Pinning the content to NORTH keeps it at its preferred height instead of stretching it
		// to fill the window.
		centeredContent.add(content, ULCBorderLayoutPane.NORTH);
		return centeredContent;
	}

	private ULCComponent createUnitSearchPane() {
		// A fixed 2 columns, as the truck gate layout passes.
		int numCol = 2;

		ULCBoxPane outerPane = new ULCBoxPane(true);
		ULCBorderLayoutPane pane = new ULCBorderLayoutPane();
		pane.add(getPanelComponent(getFormController().getSearchPanelFormController().getFormWidgets(), numCol), ULCBorderLayoutPane.NORTH);

		outerPane.add(ULCBoxPane.BOX_EXPAND_TOP,
				ViewHelper.createTitledBorderPane(pane, RoadPropertyKeys.CENTERED_CONTENT_UNIT_LABEL));

		return outerPane;
	}

	private ULCComponent createUnitDetailsPane() {
		//The drop down component for types
		ULCComponent dropDownComponent = (ULCComponent) getFormController().getTransactionTypeDropdown().getNativeComponent();
		// The same fixed name as the drop-down in the other gate layouts.
		dropDownComponent.setName("transactionTypeDropdown");
		((ULCCarinaComboBox) dropDownComponent).setMaximumRowCount(12);

		// The card pane is created only once, and later calls reuse it.
		if (getTransactionDetailsCardPane() == null) {
			setTransactionDetailsCardPane(new ULCCardPane());
		}

		//Add the message label and the buttons to their own pane for placement on the far right
		ULCBoxPane buttonPane = new ULCBoxPane();

		// The message label sits at the left and may expand. The validate and clear buttons sit at
		// the bottom right.
		buttonPane.add(ULCBoxPane.BOX_LEFT_EXPAND, _msgLabel);
		buttonPane.add(ULCBoxPane.BOX_RIGHT_BOTTOM, (ULCCarinaButton) getFormController().getValidateUnitButton().getAdapterButton());
		buttonPane.add(ULCBoxPane.BOX_RIGHT_BOTTOM, (ULCCarinaButton) getFormController().getClearTransactionButton().getAdapterButton());
		buttonPane.add(ULCBoxPane.BOX_LEFT_CENTER, getULCButton(getFormController().getInfoButton()));

		//Put the dropdown to the left
		//Put the  drop-down behind a background pane to change the state
		ULCBoxPane pane = new ULCBoxPane(true);
		pane.add(ULCBoxPane.BOX_LEFT_TOP, dropDownComponent);
		pane.add(ULCBoxPane.BOX_EXPAND_TOP, getTransactionDetailsCardPane());

		//Add the dropdown and the card line to the left panel with a border title
		ULCBoxPane outerPane = new ULCBoxPane(true);
		// The upper-cased stage id is the only argument to the translated title. getStageId must
		// not return null.
		String unitValidateUpdateTitle = FrameworkPresentationUtils.getTranslation(RoadPropertyKeys.UNIT_VALIDATE_UPDATE, new String[]{getFormController().getStageId().toUpperCase()});
		outerPane.add(ULCBoxPane.BOX_EXPAND_TOP, ViewHelper.createTitledBorderPane(pane,unitValidateUpdateTitle));

		//Then add the button panel to the right panel which gridbag-pushes it to the right side.
		outerPane.add(ULCBoxPane.BOX_RIGHT_EXPAND, buttonPane);
		// This runs only after the check above has made sure a card pane is set.
		addEmptyPaneToTransactionDetailsPane();

		return outerPane;
	}
}
