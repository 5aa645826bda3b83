/*
 * Builds the pre-advise transaction entry screen as a lazily prepared panel whose root is a card
 * pane that switches between the entry form and a message view. prepareComponent creates the
 * transaction-type dropdown, an inner card pane for per-subtype detail panels, and the refresh,
 * clear, save and help buttons, then wraps them in titled borders. Callers fill the inner card
 * pane through addTransactionTypesToCardsPane and addEmptyCardPane, register form views with
 * storeTransactionPanel, and reach the controls through getters. Both the inner card pane and the
 * panel map are created in prepareComponent, so the methods using them need it to have run first.
 */
package com.talbero.road.ulc.server.application.view.form;

import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.ulc.server.application.view.FrameworkIcons;
import com.talbero.framework.ulc.server.application.view.MessageView;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.panel.AbstractLazyPanel;
import com.talbero.framework.ulc.server.extension.ULCCarinaComboBox;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.ulcjava.base.application.ULCBorderLayoutPane;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCCardPane;
import com.ulcjava.base.application.ULCComboBox;
import com.ulcjava.base.application.ULCContainer;
import com.ulcjava.base.application.ULCFiller;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This class handles Pre-advise (message) entry
 */
public class PreadviseFormView extends AbstractLazyPanel {

    /**
     * Holds one card per transaction subtype key, shown under the dropdown; it is created in
     * createTransactionDetailsPane.
     */
    private ULCCardPane _transactionDetailsCardPane;
    private ULCButton _tranHelpButton;
    private ULCComboBox _transactionTypeDropdown;
    private ULCButton _saveTransactionButton;
    private ULCButton _clearTransactionButton;
    private ULCButton _refreshButton;
    /**
     * Maps each subtype to its form view; storing a second view for the same subtype replaces the
     * earlier one.
     */
    private Map<TranSubTypeEnum,IMetafieldFormView> _transactionPanels;
	private String _stageId;
	/**
	 * Outer card pane that becomes the panel's root, switching between the gate-view and
	 * message-view cards.
	 */
	private ULCCardPane _cardPane;
    private static final String CARD_GATE_VIEW = "gateView";
    private static final String CARD_MESSAGE_VIEW = "messageView";

    private static final String TRANSACTION_TYPE_DROPDOWN_NAME = "transactionTypeDropdown";

    public PreadviseFormView(String inStageId) {
        _stageId = inStageId;
    }

    protected void prepareComponent() {

        // The map is created here rather than in the constructor, so storeTransactionPanel throws
        // a NullPointerException if called before preparation.
        _transactionPanels = new HashMap<TranSubTypeEnum, IMetafieldFormView>();

        ULCBoxPane content = new ULCBoxPane(1, 1);
        content.add(ULCBoxPane.BOX_EXPAND_TOP, createTransactionDetailsPane());
        // Placing the content in NORTH keeps the form at its natural height at the top instead of
        // stretching it over the whole area.
        ULCBorderLayoutPane centeredContent = new ULCBorderLayoutPane();
        centeredContent.add(content, ULCBorderLayoutPane.NORTH);

        ULCContainer gateViewPane = ViewHelper.createTitledBorderPane(centeredContent, ViewHelper.getTranslation(RoadPropertyKeys.CENTERED_CONTENT_LABEL));

        // The message card is built once, with a fixed invalid-gate-definition key; it is shown
        // only after setSelectedCard switches to it.
        MessageView messageView = new MessageView(RoadPropertyKeys.GATE__INVALID_GATE_DEFINITION);
        ULCBoxPane messageViewPane = new ULCBoxPane();
        messageViewPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, messageView.getComponent());

        _cardPane = new ULCCardPane();
        _cardPane.addCard(CARD_GATE_VIEW, gateViewPane);
        _cardPane.addCard(CARD_MESSAGE_VIEW, messageViewPane);
        _cardPane.setSelectedName(CARD_GATE_VIEW);

        _component = _cardPane;
    }

    public void storeTransactionPanel(TranSubTypeEnum inSubType, IMetafieldFormView inFormView) {
        _transactionPanels.put(inSubType, inFormView);
    }

    /**
     * Needs the inner card pane created during prepareComponent, so call this only after the panel
     * has been prepared.
     */
    public void addTransactionTypesToCardsPane(String inSubTypeKey, ULCBoxPane inPane) {
       _transactionDetailsCardPane.addCard(ULCBoxPane.BOX_EXPAND_TOP, inSubTypeKey, inPane, true);
    }

    /**
     * Registers a card holding only a filler, so selecting this key shows a blank detail area.
     */
    public void addEmptyCardPane(String inKey) {
        ULCBoxPane emptyPane = new ULCBoxPane();
        emptyPane.add(new ULCFiller());
        _transactionDetailsCardPane.addCard(inKey, emptyPane);
    }

    private ULCContainer createTransactionDetailsPane() {
        _transactionTypeDropdown = new ULCCarinaComboBox();
        _transactionTypeDropdown.setName(TRANSACTION_TYPE_DROPDOWN_NAME);
        _transactionTypeDropdown.setMaximumRowCount(12);
        _transactionDetailsCardPane = new ULCCardPane();

        _saveTransactionButton = ViewHelper.createButton(RoadPropertyKeys.SAVE_TRANSACTION, FrameworkIcons.OK_16x16_NORMAL);

        _clearTransactionButton = ViewHelper.createButton(FrameworkPropertyKeys.LABEL_ACTION_CLEAR, FrameworkIcons.CLOSE_16x16_NORMAL);

        // The refresh button has no text label, only an icon and a translated tooltip.
        _refreshButton = ViewHelper.createButton(null, FrameworkIcons.REFRESH_16x16_NORMAL);
        _refreshButton.setToolTipText(ViewHelper.getTranslation(RoadPropertyKeys.REFRESH_LOVS));

        _tranHelpButton = ViewHelper.createHelpButton();
        _tranHelpButton.setEnabled(false);

        ULCBoxPane buttonPane = new ULCBoxPane(false);

        // The expanding filler between refresh and the rest pushes clear, save and help to the
        // right edge, in that order.
        buttonPane.add(ULCBoxPane.BOX_LEFT_CENTER, _refreshButton);
        buttonPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, new ULCFiller());
        buttonPane.add(ULCBoxPane.BOX_RIGHT_BOTTOM, _clearTransactionButton);
        buttonPane.add(ULCBoxPane.BOX_RIGHT_BOTTOM, _saveTransactionButton);
        buttonPane.add(ULCBoxPane.BOX_RIGHT_BOTTOM, _tranHelpButton);

        ULCBoxPane pane = new ULCBoxPane(true);

        pane.add(ULCBoxPane.BOX_LEFT_TOP, _transactionTypeDropdown);
        pane.add(ULCBoxPane.BOX_EXPAND_TOP, _transactionDetailsCardPane);

        ULCBoxPane outerPane = new ULCBoxPane(true);
		// The title puts the stage id in upper case before the translated entry label; for
		// example, stage "ingate" gives "INGATE " followed by the label. A null stage id throws
		// here.
		outerPane.add(ULCBoxPane.BOX_EXPAND_TOP, ViewHelper.createTitledBorderPane(pane, _stageId.toUpperCase() + " " + ViewHelper.getTranslation(RoadPropertyKeys.TRAN_ENTRY)));
        outerPane.add(ULCBoxPane.BOX_RIGHT_TOP, buttonPane);
        return outerPane;
    }

    public ULCComboBox getTransactionTypeDropdown() {
        initIfNeeded();
        return _transactionTypeDropdown;
    }

    public ULCButton getSaveTransactionButton() {
        initIfNeeded();
        return _saveTransactionButton;
    }

    public ULCButton getClearTransactionButton() {
        initIfNeeded();
        return _clearTransactionButton;
    }

    public ULCButton getRefreshButton() {
        initIfNeeded();
        return _refreshButton;
    }

	public String getStageId() {
		return _stageId;
	}

	public Map<TranSubTypeEnum, IMetafieldFormView> getTransactionPanels() {
        initIfNeeded();
        return _transactionPanels;
    }

    /**
     * Unlike most getters this one does not call initIfNeeded, so it returns null until the panel
     * has been prepared.
     */
    public ULCCardPane getTransactionDetailsCardPane() {
        return _transactionDetailsCardPane;
    }
    /**
     * The name must be one of the card names added in prepareComponent, "gateView" or
     * "messageView"; those constants are private, so callers pass the same literal strings.
     */
    public void setSelectedCard(String inCardName)
    {
        initIfNeeded();
        _cardPane.setSelectedName(inCardName);
    }


    /**
     * Also skips initIfNeeded and returns null before preparation.
     */
    public ULCButton getTranHelpButton() {
        return _tranHelpButton;
    }



    /**
     * Logger for this class
     */
    @SuppressWarnings("unused")
    private static final Logger LOGGER = Logger.getLogger(PreadviseFormView.class.getName());
}
