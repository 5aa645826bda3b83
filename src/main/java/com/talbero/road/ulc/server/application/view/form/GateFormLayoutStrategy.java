/*
 * Lays out a configurable gate form as a card pane that switches between a gate view and an
 * invalid-gate-definition message view. It also manages a separate card pane of transaction
 * details, with one card per transaction subtype key. configureComponent must run first: it caches
 * the form controller, styles the message label and builds the main cards. Subclasses supply the
 * content pane and set the details card pane. redrawTransactionDetailsPane returns early while
 * that pane is unset, but disposeTransactionDetailsPane and the empty-pane methods use it
 * directly. A redraw reuses the card already added for a key, or builds a new one from the
 * controller's current transaction panel widgets.
 */
package com.talbero.road.ulc.server.application.view.form;

import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.AbstractVariformUiCommandLayoutStrategy;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.ulc.server.application.view.MessageView;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.presentation.IGateFormLayoutStrategy;
import com.talbero.road.presentation.controller.ConfigurableGateFormController;
import com.talbero.road.presentation.controller.GateIFTFormController;
import com.talbero.road.presentation.controller.GatePreadviseFormController;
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

public abstract class GateFormLayoutStrategy extends AbstractVariformUiCommandLayoutStrategy implements IGateFormLayoutStrategy {

    //~ Members ----------------------------------------------------------------
    private boolean _initialized;
    private ULCCardPane _transactionDetailsCardPane;
    private ConfigurableGateFormController _gateFormController;
    protected ULCLabel _msgLabel;
    protected ULCComponent _component;
    protected ULCCardPane _cardPane;

    protected static final String CARD_GATE_VIEW = "gateView";
    protected static final String CARD_MESSAGE_VIEW = "messageView";

    //~ Methods ----------------------------------------------------------------

    public void initIfNeeded() {
        // _component is assigned only in configureComponent, so null here means the card pane has
        // not yet been built.
        if (_component == null) {
            createComponent();
        }
    }

    /*
     * for screen layout
     */
    public abstract ULCBorderLayoutPane configureContentPane();

    public ULCContainer configureGateViewPane() {
        // The subclass content pane is wrapped in a border titled with the translated centered
        // content label.
        ULCContainer gateViewPane =
                ViewHelper.createTitledBorderPane(configureContentPane(), FrameworkPresentationUtils.getTranslation(RoadPropertyKeys.CENTERED_CONTENT_LABEL));

        return gateViewPane;
    }

    public ULCContainer configureMessageViewPane() {
        MessageView messageView = new MessageView(RoadPropertyKeys.GATE__INVALID_GATE_DEFINITION);

        ULCBoxPane messageViewPane = new ULCBoxPane();
        messageViewPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, messageView.getComponent());

        return messageViewPane;
    }

    @SuppressWarnings("unchecked")
    public Object configureComponent() {
        // Cached so getFormController returns the gate-specific type; a controller of any other
        // type throws ClassCastException here.
        _gateFormController = (ConfigurableGateFormController) super.getFormController();

        // getULCLabel returns null for a missing or non-ULCLabel widget, and the next lines call
        // getFont on the result, so the message label widget must be a ULCLabel.
        _msgLabel = getULCLabel(getFormController().getMsgLabel());

        final Font font = _msgLabel.getFont();
        _msgLabel.setFont(font.deriveFont(Font.BOLD));
        _msgLabel.setForeground(Color.blue);

        _cardPane = new ULCCardPane();
        _cardPane.addCard(CARD_GATE_VIEW, configureGateViewPane());
        _cardPane.addCard(CARD_MESSAGE_VIEW, configureMessageViewPane());
        // The gate view is shown first; the message view card is added but not selected here.
        _cardPane.setSelectedName(CARD_GATE_VIEW);

        _component = _cardPane;
        // _component has just been assigned a new pane, so this sets the flag to true once the
        // method gets this far.
        _initialized = _component != null;
        return _component;
    }

    public void addEmptyPaneToTransactionTypesCardPane(String inStageId) {
        // All existing subtype cards are removed before the empty card is added and selected, so
        // every cached subtype panel is dropped.
        disposeTransactionDetailsPane();

        addEmptyPaneToTransactionDetailsPane();
    }

    public void addEmptyPaneToTransactionDetailsPane() {
        ULCBoxPane emptyPane = new ULCBoxPane();
        ULCFiller transactionTypesPane = new ULCFiller();
        emptyPane.add(transactionTypesPane);
        getTransactionDetailsCardPane().addCard(GatePreadviseFormController.EMPTY_PANEL_KEY, emptyPane);
        getTransactionDetailsCardPane().setSelectedName(GatePreadviseFormController.EMPTY_PANEL_KEY);
    }

    public ULCButton getULCButton(CarinaButton inCarinaButton) {
        // A null button gives null; otherwise the adapter button is cast and must be a ULCButton.
        if (inCarinaButton != null) {
            //noinspection unchecked
            return (ULCButton) inCarinaButton.getAdapterButton();
        }
        return null;
    }

    public ULCLabel getULCLabel(ICarinaWidget inCarinaWidget) {
        // A null widget, or a native component of another type, gives null instead of a
        // ClassCastException.
        if (inCarinaWidget != null && inCarinaWidget.getNativeComponent() instanceof ULCLabel) {
            return (ULCLabel) inCarinaWidget.getNativeComponent();
        }
        return null;
    }

    public boolean existsInTransactionCardPane(final String inTranSubTypeType) {
        // Linear scan of the card names using equals; a null key never matches, and an empty card
        // pane returns false.
        for (String transactionType : getTransactionDetailsCardPane().getNames()) {
            if (transactionType.equals(inTranSubTypeType)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void redrawTransactionDetailsPane(final String inTranSubTypeKey) {
        // Nothing is drawn until a subclass has set the details card pane.
        if (getTransactionDetailsCardPane() == null) {
            return;
        }

        // The label text is refreshed from the controller's widget on every redraw, provided both
        // the widget and the native label exist.
        if ((getFormController().getMsgLabel() != null) && (_msgLabel != null)) {
            _msgLabel.setText(getFormController().getMsgLabel().getUiValue());
        }

        String unknownTranSubTypeKey = TranSubTypeEnum.UK.getKey();

        String tranSubTypeKey = null;
        // Null, the IFT empty panel key and the unknown subtype key all take the else branch. For
        // example, passing TranSubTypeEnum.UK.getKey() selects the empty card instead of building
        // a panel.
        if ((inTranSubTypeKey != null) &&
                !(GateIFTFormController.EMPTY_PANEL_KEY.equals(inTranSubTypeKey)) &&
                !(unknownTranSubTypeKey.equals(inTranSubTypeKey))) {

            tranSubTypeKey = inTranSubTypeKey;

            // Cards are cached by key. A later redraw with the same key only selects the existing
            // card, so each subtype panel is built once until the details pane is cleared.
            if (existsInTransactionCardPane(tranSubTypeKey)) {
                getTransactionDetailsCardPane().setSelectedName(tranSubTypeKey);
            } else {
                final ULCBoxPane pane = new ULCBoxPane();
                // The panel is built from the widgets the controller holds at this moment, with a
                // minimum of one column.
                pane.add(ULCBoxPane.BOX_EXPAND_TOP, getPanelComponent(getFormController().getCurrentTransactionPanelWidgets(), 1));
                pane.setName(tranSubTypeKey);

                // The subtype key is passed as the card name, which is what
                // existsInTransactionCardPane matches on the next redraw.
                getTransactionDetailsCardPane().addCard(ULCBoxPane.BOX_EXPAND_TOP, tranSubTypeKey, pane, true);
                getTransactionDetailsCardPane().setSelectedName(tranSubTypeKey);
            }
        } else {
            // Selects the empty card that addEmptyPaneToTransactionDetailsPane adds under that
            // key.
            getTransactionDetailsCardPane().setSelectedName(GateIFTFormController.EMPTY_PANEL_KEY);
        }
    }

    public ULCComponent getPanelComponent(final ICarinaWidget[] inPanelWidgets, final int inMinColumnCount) {
        // A new panel is built on every call and is not cached here; it is initialized, then laid
        // out, before its component is returned.
        final GateSubFormsULCFormPanel transactionPanel = new GateSubFormsULCFormPanel(getFormController(), inPanelWidgets, inMinColumnCount);
        transactionPanel.initComponents();
        transactionPanel.layoutComponents();
        return transactionPanel.getComponent();
    }

    @Override
    protected ConfigurableGateFormController getFormController() {
        return _gateFormController;
    }

    @Override
    public void disposeTransactionDetailsPane() {
        // Removes every card, the empty card included; it dereferences the details pane without a
        // null check, so the pane must have been set.
        _transactionDetailsCardPane.removeAll();
    }

    protected void setTransactionDetailsCardPane(ULCCardPane inTransactionDetailsCardPane) {
        _transactionDetailsCardPane = inTransactionDetailsCardPane;
    }

    public ULCCardPane getTransactionDetailsCardPane() {
        return _transactionDetailsCardPane;
    }

    /**
     * Return Swing component or UIELement (for thin-client)
     *
     * @return -
     */
    public ULCComponent getMainComponent() {
        // Null until configureComponent has run.
        return _cardPane;
    }

    @Override
    public void dispose() {
        // The superclass is disposed before the cards are removed. _cardPane is used without a
        // null check, so configureComponent must have run.
        super.dispose();
        _cardPane.removeAll();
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
