/*
 * Builds the ZK component tree for the IFT gate form and hands out the pieces other code needs
 * afterwards. createComponent takes the controller from the superclass and gets its UI processor
 * as a GateIftZkForm. It wraps a Borderlayout in a titled Groupbox, and the Borderlayout's center
 * stacks a unit search pane above a unit details pane. Widgets and buttons come from the
 * controller and are only placed here. The card pane is kept in a field so getTransactionPane
 * returns that same instance. _initialized is set only after the whole tree is built.
 */
package com.talbero.road.zk.view;

import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.zk.view.AbstractZkFormPanel;
import com.talbero.framework.zk.view.ZButton;
import com.talbero.framework.zk.view.ZFormButtons;
import com.talbero.framework.zk.view.ZPopupLov;
import com.talbero.framework.zk.view.ZViewField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.presentation.controller.ConfigurableGateFormController;
import com.talbero.road.presentation.controller.GateIFTFormController;
import com.talbero.road.zk.ZkCardPane;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Borderlayout;
import org.zkoss.zul.Center;
import org.zkoss.zul.Div;
import org.zkoss.zul.Groupbox;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.South;
import org.zkoss.zul.Vbox;

public class ZkIftGateFormLayoutStrategy extends AbstractGateZkFormLayoutStrategy {

	public static final String BEAN_ID = "gateIftFormLayoutStrategy";
	
	private ZkCardPane _unitDetailsPane;
	private GateIFTFormController _gateFormController;
	private GateIftZkForm _gateZkForm;
	private boolean _initialized;
	
	@Override
	public Object createComponent() {
		// The cast requires a GateIFTFormController; any other controller type throws
		// ClassCastException before any component is built.
		_gateFormController = (GateIFTFormController) super.getFormController();
		_gateZkForm = (GateIftZkForm) _gateFormController.getGateUiProcessor();
		_gateZkForm.setVflex("1");
        //Outer most border layout, wrapped in a Groupbox
        Borderlayout outermostBlayout = new Borderlayout();
        outermostBlayout.setVflex("1");

		// The cast relies on getTitledComponent returning a Groupbox, and that Groupbox, not the
		// Borderlayout, is the root returned to the caller.
		Groupbox outerBox = (Groupbox) getTitledComponent(outermostBlayout, RoadPropertyKeys.CENTERED_CONTENT_LABEL);
		//Adjust the width and height as needed
		setMaxHflexAndVflex(outerBox);

        Center contentPanel = new Center();
        contentPanel.setVflex("1");
		South buttonPanel = new South();
		// A "min" vflex sizes the south region to its content, leaving the center to take the
		// remaining height.
		buttonPanel.setVflex("min");

		outermostBlayout.appendChild(contentPanel);
		outermostBlayout.appendChild(buttonPanel);

		Vbox contentVbox = new Vbox();
		setMaxHflexAndVflex(contentVbox);
		contentPanel.appendChild(contentVbox);

		// Append order sets vertical order, so the search pane sits above the details pane.
		Hbox unitSearchPane = createUnitSearchPane();
		contentVbox.appendChild(unitSearchPane);

		Hbox unitDetailsPane = createUnitDetailsPane();
		contentVbox.appendChild(unitDetailsPane);

		// Set last, so isInitialized stays false if any step above throws.
		_initialized = true;

		return outerBox;
	}

	//creates  hbox  populating unit search fields  from  container form controller
	private Hbox createUnitSearchPane() {
		// Fields come from the search panel's own sub-controller, not from the gate controller's
		// widgets.
		AbstractZkFormPanel zkSearchFormPanel = new GateSubFormsZkFormPanel(this, _gateFormController.getSearchPanelFormController().getFormWidgets(), 2);
		final Hbox searchBox = new Hbox();
		searchBox.setHflex("1");
		searchBox.appendChild(getTitledComponent(zkSearchFormPanel, RoadPropertyKeys.CENTERED_CONTENT_UNIT_LABEL));

		// Initialisation runs before layout, and both run after the panel is already wrapped and
		// appended.
		zkSearchFormPanel.initComponents();
		zkSearchFormPanel.layoutComponents();
		return searchBox;
	}

	// creates Hbox populating transaction details for the unit
	private Hbox createUnitDetailsPane() {
		ZPopupLov dropDownComponent = (ZPopupLov) _gateFormController.getTransactionTypeDropdown().getNativeComponent();
		dropDownComponent.setId("transactionTypeDropdown");
		// Created only on the first call and reused after that; getTransactionPane returns null
		// until createComponent has run.
		if (_unitDetailsPane == null) {
			_unitDetailsPane = new ZkCardPane();
			_unitDetailsPane.setHflex("1");
			_unitDetailsPane.setVflex("1");
			_unitDetailsPane.setAlign("center");
		}

		final Hbox transactionPaneHbox = new Hbox();
		transactionPaneHbox.setHflex("1");
		transactionPaneHbox.setVflex("1");

		final Vbox innerVbox = new Vbox();
		innerVbox.setVflex("1");
		innerVbox.setHflex("1");

		// The stage id, upper-cased, is the single translation argument; for example "ingate"
		// becomes "INGATE". A null stage id throws NullPointerException here.
		String unitValidateUpdateTitle = FrameworkPresentationUtils.getTranslation(RoadPropertyKeys.UNIT_VALIDATE_UPDATE, new String[]{getGateFormController().getStageId().toUpperCase()});
		final Component titledComponent = getTitledComponent(innerVbox, unitValidateUpdateTitle);
		setMaxHflexAndVflex((Groupbox) titledComponent);

		transactionPaneHbox.appendChild(titledComponent);

		ZFormButtons dropDownButtonBar = new ZFormButtons();
		dropDownButtonBar.setHflex("1");

		dropDownButtonBar.getRightCellDiv();
		// The dropdown goes in the left cell of its own bar, which becomes the first child of the
		// inner box.
		Div leftDropDownCell = dropDownButtonBar.getLeftCellDiv();
		leftDropDownCell.appendChild(dropDownComponent);
		innerVbox.appendChild(dropDownButtonBar);

		ZFormButtons buttonPane = new ZFormButtons();
		Div rightCellDiv = buttonPane.getRightCellDiv();

		// The message label and the validate, clear and info buttons appear left to right in the
		// order they are appended.
		rightCellDiv.appendChild((ZViewField) _gateFormController.getMsgLabel().getNativeComponent());


		final ZButton validateUnitButton = (ZButton) _gateFormController.getValidateUnitButton().getAdapterButton();
		rightCellDiv.appendChild(validateUnitButton);

		final ZButton clearTransactionButton = (ZButton) _gateFormController.getClearTransactionButton().getAdapterButton();
		rightCellDiv.appendChild(clearTransactionButton);

		final ZButton infoButton = (ZButton) _gateFormController.getInfoButton().getAdapterButton();
		rightCellDiv.appendChild(infoButton);


		// Wrapping the card pane with a "min" vflex keeps it at content height. The inner box ends
		// up ordered as dropdown bar, card pane, then button pane.
		Hbox transactionHbox = new Hbox();
		transactionHbox.setVflex("min");
		transactionHbox.setHflex("1");
		transactionHbox.appendChild(_unitDetailsPane);

		innerVbox.appendChild(transactionHbox);

		innerVbox.appendChild(buttonPane);



		return transactionPaneHbox;
	}

	@Override
	public ConfigurableGateFormController getGateFormController() {
		return _gateFormController;
	}

	@Override
	public ZkCardPane getTransactionPane() {
		return _unitDetailsPane;
	}

	@Override
	public boolean isInitialized() {
		return _initialized;
	}
}
