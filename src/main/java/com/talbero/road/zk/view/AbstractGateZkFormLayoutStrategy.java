/*
 * Gives gate form layout strategies a card-based transaction pane, with the ZkCardPane supplied by
 * a subclass. redrawTransactionDetailsPane keeps one card per transaction sub type key. The first
 * time a key is seen, it builds that card from the gate controller's current transaction panel
 * widgets. A null, empty-panel or unknown key selects the empty-panel card instead. Helpers wrap
 * components in captioned, non-closable group boxes and stretch components to fill their parent.
 */
package com.talbero.road.zk.view;

import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.AbstractVariformUiCommandLayoutStrategy;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.presentation.IGateFormLayoutStrategy;
import com.talbero.road.presentation.controller.GateFormController;
import com.talbero.road.zk.ZkCardPane;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.HtmlBasedComponent;
import org.zkoss.zul.Caption;
import org.zkoss.zul.Groupbox;
import org.zkoss.zul.Vbox;

/**
 * Abstract layout strategy class for Gate forms
 */

public abstract class AbstractGateZkFormLayoutStrategy extends AbstractVariformUiCommandLayoutStrategy implements IGateFormLayoutStrategy {

    /**
     * Returns the transaction panel of the form
     */
    abstract ZkCardPane getTransactionPane();

    /**
     * Redraw the transaction panel.
     */
    @Override
    public void redrawTransactionDetailsPane(final String inTranSubTypeKey) {
        // Without a pane there is nothing to redraw.
        if(getTransactionPane() == null) {
            return;
        }
        String unknownTranSubTypeKey = TranSubTypeEnum.UK.getKey();
        String tranSubTypeKey = null;

        // For example, a key X that is not yet on the pane gets a new card built from the current
        // widgets with at least one column, and that card is then selected. A later call with X
        // only selects the existing card and does not rebuild it.
        if ((inTranSubTypeKey != null) && !(GateFormController.EMPTY_PANEL_KEY.equals(inTranSubTypeKey)) && !unknownTranSubTypeKey.equals(inTranSubTypeKey)) {
            tranSubTypeKey = inTranSubTypeKey;
            if(existsInTransactionCardPane(tranSubTypeKey, getTransactionPane())) {
                getTransactionPane().setSelectedName(tranSubTypeKey);
            }
            else {
                Vbox transactionPanelComponent = getTransactionPanelComponent(this, getGateFormController().getCurrentTransactionPanelWidgets(), 1);
                getTransactionPane().addCard(tranSubTypeKey, transactionPanelComponent);
                getTransactionPane().setSelectedName(tranSubTypeKey);
            }
        } else {
            getTransactionPane().setSelectedName(GateFormController.EMPTY_PANEL_KEY);
        }
    }

    protected void setMaxHflexAndVflex(HtmlBasedComponent inHtmlBasedComponent) {
        inHtmlBasedComponent.setHflex("1");
        inHtmlBasedComponent.setVflex("1");
    }

    public Vbox getTransactionPanelComponent(IGateFormLayoutStrategy inZkGateFormLayoutStrategy, ICarinaWidget[] inPanelWidgets, int inMinColumnCount) {
        Vbox wrappingVbox = new Vbox();

        // The panel is appended to the Vbox before initComponents and layoutComponents run on it.
        GateSubFormsZkFormPanel zkFormPanel = new GateSubFormsZkFormPanel(inZkGateFormLayoutStrategy, inPanelWidgets, inMinColumnCount);
            wrappingVbox.appendChild(zkFormPanel);
            // Initialize them.
            zkFormPanel.initComponents();

            // Layout them.
            zkFormPanel.layoutComponents();
        return wrappingVbox;
    }

    @Override
    public void disposeTransactionDetailsPane() {
        // Removing every card means the next redraw rebuilds each sub type card on demand.
        getTransactionPane().removeAll();
    }

    public boolean existsInTransactionCardPane(String inTranSubTypeType) {
        return existsInTransactionCardPane(inTranSubTypeType, getTransactionPane());
    }

    public boolean existsInTransactionCardPane(String inTranSubTypeType, ZkCardPane inZkCardPane) {
        // Linear scan that calls equals on each card name against the requested key.
        for (String transactionType : inZkCardPane.getNames()) {
            if (transactionType.equals(inTranSubTypeType)) {
                return true;
            }
        }
        return false;
    }

    public Component getTitledComponent(HtmlBasedComponent inComponent, PropertyKey inPropertyKey) {
        // A null key returns the component unwrapped. Otherwise the component goes into a
        // full-width group box captioned with the key's translation.
        if (inPropertyKey == null) {
            return inComponent;
        }
        Groupbox groupBox = createGroupBox(inPropertyKey);
        groupBox.appendChild(inComponent);
        return groupBox;
    }

    public Component getTitledComponent(HtmlBasedComponent inComponent, String inTitleString) {
        // Same as the PropertyKey overload, except the caption text is used as given.
        if (inTitleString == null) {
            return inComponent;
        }
        Groupbox groupBox = createGroupBox(inTitleString);
        groupBox.appendChild(inComponent);
        return groupBox;
    }

    private static Groupbox createGroupBox(PropertyKey inPropertyKey) {
        return createGroupBox(FrameworkPresentationUtils.getTranslation(inPropertyKey));
    }

    private static Groupbox createGroupBox(String inTitleString) {
        Groupbox groupBox = new Groupbox();
        groupBox.setClosable(false);
        groupBox.setHflex("1");
        Caption caption = new Caption(inTitleString);
        groupBox.appendChild(caption);
        return groupBox;
    }
}
