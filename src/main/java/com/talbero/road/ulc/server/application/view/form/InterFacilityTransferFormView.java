/*
 * Builds the gate screen for the inter-facility transfer stage and hands its widgets to callers.
 * prepareComponent first builds the unit search form, then stacks the search pane above the unit
 * details pane inside a titled border, and puts that gate view and a message view on two cards of
 * a card pane that becomes the view's component. Callers fill the unit details card pane with one
 * card per transaction subtype and switch between the gate and message cards. Most getters call
 * initIfNeeded so the widgets exist before they are returned.
 */
package com.talbero.road.ulc.server.application.view.form;

import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.presentation.internationalization.MessageTranslatorUtils;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.view.FrameworkIcons;
import com.talbero.framework.ulc.server.application.view.MessageView;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.ulc.server.extension.ULCCarinaComboBox;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadPropertyKeys;
import com.ulcjava.base.application.ULCBorderLayoutPane;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCCardPane;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCContainer;
import com.ulcjava.base.application.ULCFiller;
import com.ulcjava.base.application.ULCLabel;
import com.ulcjava.base.application.util.Color;

/**
 * View for the inter-facility transfer gate stage.
 *
 */
public class InterFacilityTransferFormView extends ConfigGateFormView {

  /**
   * Outer card pane holding the gate view and the message view cards.
   */
  private ULCCardPane _cardPane;
  private ULCButton _tranHelpButton;
  /**
   * Holds one card per transaction subtype, added by callers through addEmptyCardPane and
   * addTransactionTypesToCardsPane.
   */
  private ULCCardPane _unitDetailsCardPane;
  private ULCButton _validateUnitButton;
  private ULCButton _clearTransactionButton;
  private ULCLabel _msgLabel;
  private IMetafieldFormView _unitSearchPanel;
  /**
   * Width read from configuration for the current user and passed to both multi-column layouts of
   * the search form.
   */
  private int _minFieldWidth;

  /**
   * Card names are private, so callers of setSelectedCard must pass the same string values.
   */
  private static final String CARD_GATE_VIEW = "gateView";
  private static final String CARD_MESSAGE_VIEW = "messageView";

  public InterFacilityTransferFormView(String inStageId) {
    super(inStageId);
  }

  @Override
  protected void prepareComponent() {
    super.prepareComponent();
    // The search form must exist before createUnitSearchPane runs, because that pane embeds the
    // search panel's component.
    createUnitSearchForm();

    ULCBoxPane content = new ULCBoxPane(1, 2);
    content.add(ULCBoxPane.BOX_EXPAND_TOP, createUnitSearchPane());
    content.add(ULCBoxPane.BOX_EXPAND_CENTER, createUnitDetailsPane());

    ULCBorderLayoutPane centeredContent = new ULCBorderLayoutPane();
    centeredContent.add(content, ULCBorderLayoutPane.NORTH);
    ULCContainer gateViewPane = ViewHelper.createTitledBorderPane(centeredContent,
            ViewHelper.getTranslation(RoadPropertyKeys.CENTERED_CONTENT_LABEL));

    // The message view shows the invalid gate definition message and is only visible once its card
    // is selected.
    MessageView messageView = new MessageView(RoadPropertyKeys.GATE__INVALID_GATE_DEFINITION);
    ULCBoxPane messageViewPane = new ULCBoxPane();
    messageViewPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, messageView.getComponent());

    _cardPane = new ULCCardPane();
    _cardPane.addCard(CARD_GATE_VIEW, gateViewPane);
    _cardPane.addCard(CARD_MESSAGE_VIEW, messageViewPane);

    // The gate view is shown first; the message view is reached only through setSelectedCard.
    _cardPane.setSelectedName(CARD_GATE_VIEW);

    _component = _cardPane;

  }


  private void createUnitSearchForm() {
    // Must be assigned before the factory below is used, since its createLayout reads this field
    // when it builds the layout.
    _minFieldWidth = (int)RoadConfig.GATE_FORM_FIELD_WIDTH.getValue(UlcRequestContextFactory.getUlcRequestContextFactory().getUlcRequestContext().getUserContext());

    Form searchForm = ViewHelper.findForm(_unitSearchFormId);

    DefaultMetafieldFormViewFactory searchFactory = new DefaultMetafieldFormViewFactory(searchForm, FormAction.QUERY) {

      protected ILayoutStrategy createLayout() {
        // The factory builds the form with a single-column layout at the configured minimum field
        // width.
        return new MultiColumnLayoutStrategy(1, _minFieldWidth);
      }
    };

    _unitSearchPanel = searchFactory.createFormView();

    // Replaces the factory's layout with one that always uses at least two columns.
    ILayoutStrategy layout = new MultiColumnLayoutStrategy(2, _minFieldWidth);

    _unitSearchPanel.getForm().setLayout(layout);
    // The form's own buttons are dropped; this view supplies its own validate, clear and help
    // buttons.
    _unitSearchPanel.removeAllButtons();

    // Starts the search form with no values.
    _unitSearchPanel.getForm().setValues(null);
  }

  private ULCComponent createUnitSearchPane() {
    ULCBoxPane outerPane = new ULCBoxPane(true);

    ULCBorderLayoutPane pane = new ULCBorderLayoutPane();
    pane.add(_unitSearchPanel.getComponent(), ULCBorderLayoutPane.NORTH);

    outerPane.add(ULCBoxPane.BOX_EXPAND_TOP,
            ViewHelper.createTitledBorderPane(pane, RoadPropertyKeys.CENTERED_CONTENT_UNIT_LABEL));
    return outerPane;
  }

  private ULCComponent createUnitDetailsPane() {

    _transactionTypeDropdown = new ULCCarinaComboBox();
    _transactionTypeDropdown.setName("transactionTypeDropdown");

    // Shows up to 12 transaction types before the dropdown list scrolls.
    _transactionTypeDropdown.setMaximumRowCount(12);

    _unitDetailsCardPane = new ULCCardPane();

    _msgLabel = new ULCLabel();
    // style 1 is bold
    _msgLabel.setFont(_msgLabel.getFont().deriveFont(1));
    _msgLabel.setForeground(Color.blue);

    _validateUnitButton = ViewHelper.createButton(RoadPropertyKeys.VALIDATE_UNIT, FrameworkIcons.OK_16x16_NORMAL);

    _clearTransactionButton = ViewHelper.createButton(FrameworkPropertyKeys.LABEL_ACTION_CLEAR, FrameworkIcons.CLOSE_16x16_NORMAL);
    _tranHelpButton = ViewHelper.createHelpButton();
    // Help and validate start disabled; enableValidateButton turns the validate button on later.
    _tranHelpButton.setEnabled(false);
    _validateUnitButton.setEnabled(false);
    ULCBoxPane buttonPane = new ULCBoxPane();

    // The message label takes the spare width on the left and the three buttons sit bottom-right.
    buttonPane.add(ULCBoxPane.BOX_LEFT_EXPAND, _msgLabel);
    buttonPane.add(ULCBoxPane.BOX_RIGHT_BOTTOM, _validateUnitButton);
    buttonPane.add(ULCBoxPane.BOX_RIGHT_BOTTOM, _clearTransactionButton);
    buttonPane.add(ULCBoxPane.BOX_RIGHT_BOTTOM, _tranHelpButton);

    ULCBoxPane pane = new ULCBoxPane(true);
    pane.add(ULCBoxPane.BOX_LEFT_TOP, _transactionTypeDropdown);
    pane.add(ULCBoxPane.BOX_EXPAND_TOP, _unitDetailsCardPane);

    ULCBoxPane outerPane = new ULCBoxPane(true);
    MessageTranslator mt = UlcRequestContextFactory.getUlcRequestContextFactory().getUlcRequestContext().getMessageTranslator();

    // The section title is the translated message with the stage id in upper case as its argument.
    String unitValidateUpdateTitle =  MessageTranslatorUtils.getMessage(mt, RoadPropertyKeys.UNIT_VALIDATE_UPDATE, getStageId().toUpperCase());
    outerPane.add(ULCBoxPane.BOX_EXPAND_TOP,
            ViewHelper.createTitledBorderPane(pane, unitValidateUpdateTitle));

    outerPane.add(ULCBoxPane.BOX_RIGHT_EXPAND, buttonPane);
    return outerPane;
  }

  /**
   * Goes through the getter so the view is built before the button is changed.
   */
  public void enableValidateButton(Boolean inEnable) {
    getValidateUnitButton().setEnabled(inEnable);
  }

  /**
   * Registers a placeholder card holding only a filler under the given key, for subtypes with no
   * detail widgets.
   */
  public void addEmptyCardPane(String inKey){
     ULCBoxPane emptyPane = new ULCBoxPane();
      emptyPane.add(new ULCFiller());
      _unitDetailsCardPane.addCard(inKey, emptyPane);
  }

  public void addTransactionTypesToCardsPane(String inSubTypeKey, ULCBoxPane inPane) {
    // Adds the caller's pane as the card for the given subtype key, using top-expanding box
    // constraints.
    _unitDetailsCardPane.addCard(ULCBoxPane.BOX_EXPAND_TOP, inSubTypeKey, inPane, true);
  }

  /*** Getters for Widgets ***/
  public void setSelectedCard(String inCardName) {
    // Builds the view if needed, so the card pane is present before a card is selected.
    initIfNeeded();
    _cardPane.setSelectedName(inCardName);
  }

  public ULCButton getValidateUnitButton() {
    initIfNeeded();
    return _validateUnitButton;
  }

  public IMetafieldFormView getSearchPanel() {
    initIfNeeded();
    return _unitSearchPanel;
  }

  public ULCButton getClearTransactionButton() {
    initIfNeeded();
    return _clearTransactionButton;
  }

  public ULCLabel getMsgLabel() {
    initIfNeeded();
    return _msgLabel;
  }

  /**
   * Unlike the getters above, this one does not call initIfNeeded, so it should be used only after
   * the view has been built.
   */
  public ULCCardPane getUnitDetailsCardPane() {
    return _unitDetailsCardPane;
  }

  /**
   * Also skips initIfNeeded; the button exists only once createUnitDetailsPane has run.
   */
  public ULCButton getTranHelpButton() {
    return _tranHelpButton;
  }

  /**
   * Id passed to ViewHelper.findForm to look up the unit search form.
   */
  private String _unitSearchFormId = "FORM_UNIT_SEARCH";
}
