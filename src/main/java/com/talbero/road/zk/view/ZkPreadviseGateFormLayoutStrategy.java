/*
 * Builds the ZK component tree for the preadvise gate form. createComponent takes the controller
 * from the superclass and wraps a Borderlayout in a titled Groupbox. Its center holds a single
 * transaction details pane: a titled box with the transaction-type dropdown on top, the card pane
 * in the middle and the clear, save, refresh and info buttons below. The card pane is kept in a
 * field and returned by getTransactionPane, and _initialized is set only after the tree is built.
 */
package com.talbero.road.zk.view;

import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.zk.view.ZButton;
import com.talbero.framework.zk.view.ZFormButtons;
import com.talbero.framework.zk.view.ZPopupLov;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.presentation.controller.ConfigurableGateFormController;
import com.talbero.road.presentation.controller.GatePreadviseFormController;
import com.talbero.road.zk.ZkCardPane;

import org.jetbrains.annotations.Nullable;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Borderlayout;
import org.zkoss.zul.Center;
import org.zkoss.zul.Div;
import org.zkoss.zul.Groupbox;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.South;
import org.zkoss.zul.Vbox;

public class ZkPreadviseGateFormLayoutStrategy extends ZkGateFormLayoutStrategy {

	public static final String BEAN_ID = "gatePreadviseFormLayoutStrategy";

	private ZkCardPane _transactionDetailsCardPane;
	private GatePreadviseFormController _gateFormController;
	private GatePreadviseZkForm _gateZkForm;
	private boolean _initialized;

	@Override
	public ZkCardPane getTransactionPane() {
		// Null until createComponent has built the details pane.
		return _transactionDetailsCardPane;
	}

	@Override
	@Nullable
	public Object createComponent() {
		// The cast requires a GatePreadviseFormController; any other type throws
		// ClassCastException before any component is built.
		_gateFormController = (GatePreadviseFormController) super.getFormController();
		_gateZkForm = (GatePreadviseZkForm) _gateFormController.getGateUiProcessor();
		_gateZkForm.setVflex("1");
		// Create a border layout wrapped in a groupbox
		Borderlayout outermostBlayout = new Borderlayout();
		outermostBlayout.setVflex("1");
		// The cast relies on getTitledComponent returning a Groupbox, which is the root returned
		// to the caller.
		Groupbox outerBox = (Groupbox) getTitledComponent(outermostBlayout, RoadPropertyKeys.CENTERED_CONTENT_LABEL);
		setMaxHflexAndVflex(outerBox);
		Center contentPanel = new Center();
		contentPanel.setVflex("1");
		South buttonPanel = new South();
		buttonPanel.setVflex("min");
		outermostBlayout.appendChild(contentPanel);
		outermostBlayout.appendChild(buttonPanel);
		Vbox contentVbox = new Vbox();
		setMaxHflexAndVflex(contentVbox);
		contentPanel.appendChild(contentVbox);

		Hbox transactionDetailsPane = createTransactionDetailsPane();
		transactionDetailsPane.setVflex("1");

		contentVbox.appendChild(transactionDetailsPane);
		// Set last, so isInitialized stays false if building throws.
		_initialized = true;

		return outerBox;
	}

	private Hbox createTransactionDetailsPane() {
		ZPopupLov dropDownComponent = (ZPopupLov) _gateFormController.getTransactionTypeDropdown().getNativeComponent();
		dropDownComponent.setId("transactionTypeDropdown");

		// Created only on the first call and reused after that.
		if (_transactionDetailsCardPane == null) {
			_transactionDetailsCardPane = new ZkCardPane();
			_transactionDetailsCardPane.setHflex("1");
			_transactionDetailsCardPane.setVflex("1");
			_transactionDetailsCardPane.setAlign("center");
		}

		final Hbox transactionPaneHbox = new Hbox();
		transactionPaneHbox.setHflex("1");
		transactionPaneHbox.setVflex("1");

		final Vbox innerVbox = new Vbox();
		innerVbox.setVflex("1");
		innerVbox.setHflex("1");

		String title = _gateFormController.getStageId();
		// For example, stage id "pre" gives "PRE " followed by the translated entry label. A null
		// stage id throws NullPointerException.
		title = title.toUpperCase() + " " + FrameworkPresentationUtils.getTranslation(RoadPropertyKeys.TRAN_ENTRY);
		final Component titledComponent = getTitledComponent(innerVbox, title);

		setMaxHflexAndVflex((Groupbox) titledComponent);

		transactionPaneHbox.appendChild(titledComponent);

		ZFormButtons dropDownButtonBar = new ZFormButtons();
		dropDownButtonBar.setHflex("1");
		// The dropdown sits in the left cell of the first bar in the inner box.
		Div leftDropDownCell = dropDownButtonBar.getLeftCellDiv();
		leftDropDownCell.appendChild(dropDownComponent);
		innerVbox.appendChild(dropDownButtonBar);

		ZFormButtons buttonPane = new ZFormButtons();
		Div rightCellDiv = buttonPane.getRightCellDiv();

		// The buttons appear in the right cell in append order: clear, save, refresh, info.
		final ZButton clearTransactionButton = (ZButton) _gateFormController.getClearTransactionButton().getAdapterButton();
		rightCellDiv.appendChild(clearTransactionButton);

		final ZButton saveTransactionButton = (ZButton) _gateFormController.getSaveTransactionButton().getAdapterButton();
		rightCellDiv.appendChild(saveTransactionButton);

		final ZButton refreshButton = (ZButton) _gateFormController.getRefreshButton().getAdapterButton();
		rightCellDiv.appendChild(refreshButton);

		final ZButton infoButton = (ZButton) _gateFormController.getInfoButton().getAdapterButton();
		rightCellDiv.appendChild(infoButton);

		Hbox transactionHbox = new Hbox();
		// A vflex of "1" lets the card pane area stretch to fill the height left between the
		// dropdown bar and the button pane.
		transactionHbox.setVflex("1");
		transactionHbox.setHflex("1");

		transactionHbox.appendChild(_transactionDetailsCardPane);

		innerVbox.appendChild(transactionHbox);
		innerVbox.appendChild(buttonPane);

		return transactionPaneHbox;
	}


	@Override
	public boolean isInitialized() {
		return _initialized;
	}

	@Override
	public ConfigurableGateFormController getGateFormController() {
		return _gateFormController;
	}
}
