package com.talbero.road.ulc.server.application.view.form;

import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.extension.ULCCarinaButton;
import com.talbero.framework.ulc.server.extension.ULCCarinaComboBox;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.presentation.controller.GatePreadviseFormController;
import com.ulcjava.base.application.ULCBorderLayoutPane;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCCardPane;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCContainer;
import com.ulcjava.base.application.ULCFiller;

/**
 * Pre-advise gate layout: only the transaction entry pane, with no search pane, no tabs and no
 * truck button bar.
 */
public class UlcPreadviseGateFormLayoutStrategy extends GateFormLayoutStrategy {

    @Override
    protected GatePreadviseFormController getFormController() {
        // Narrows the controller type. A controller of any other type fails here with a
        // ClassCastException.
        return (GatePreadviseFormController)super.getFormController();
    }

    public Object createComponent() {
        return configureComponent();
    }

    public ULCBorderLayoutPane configureContentPane() {
        ULCBoxPane content;
        // A single cell holding only the transaction details pane.
        content = new ULCBoxPane(1, 1);

        //Create the Transaction Details pane
        content.add(ULCBoxPane.BOX_EXPAND_TOP, createTransactionDetailsPane());

        ULCBorderLayoutPane centeredContent;
        centeredContent = new ULCBorderLayoutPane();
        // Pinning the content to NORTH keeps it at its preferred height instead of stretching it
        // to fill the window.
        centeredContent.add(content, ULCBorderLayoutPane.NORTH);

        return centeredContent;
    }

    private ULCContainer createTransactionDetailsPane() {
        //The drop down component for types
        ULCComponent dropDownComponent = (ULCComponent) getFormController().getTransactionTypeDropdown().getNativeComponent();
        dropDownComponent.setName("transactionTypeDropdown");
        ((ULCCarinaComboBox) dropDownComponent).setMaximumRowCount(12);

        // The card pane is created only once, and later calls reuse it.
        if (getTransactionDetailsCardPane() == null) {
            setTransactionDetailsCardPane(new ULCCardPane());
        }

        ULCButton refreshButton = getULCButton(getFormController().getRefreshButton());
        // The refresh button is dereferenced without a check, so the controller must always supply
        // it.
        refreshButton.setToolTipText(ViewHelper.getTranslation(RoadPropertyKeys.REFRESH_LOVS));

        //Set the buttons in their own pane for placement on the far right
        ULCBoxPane buttonPane = new ULCBoxPane(false);
        // The filler is added first so that spare width falls before the clear and save buttons.
        buttonPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, new ULCFiller());
        buttonPane.add(ULCBoxPane.BOX_RIGHT_BOTTOM, (ULCCarinaButton) getFormController().getClearTransactionButton().getAdapterButton());
        buttonPane.add(ULCBoxPane.BOX_RIGHT_BOTTOM, (ULCCarinaButton) getFormController().getSaveTransactionButton().getAdapterButton());
        buttonPane.add(ULCBoxPane.BOX_LEFT_CENTER, refreshButton);
        buttonPane.add(ULCBoxPane.BOX_LEFT_CENTER, getULCButton(getFormController().getInfoButton()));
        //Put the drop-down to the left
        //Put the  drop-down behind a background pane to change the state
        ULCBoxPane pane = new ULCBoxPane(true);
        pane.add(ULCBoxPane.BOX_LEFT_TOP, dropDownComponent);
        pane.add(ULCBoxPane.BOX_EXPAND_TOP, getTransactionDetailsCardPane());

        //Add the dropdown and the card line to the left panel with a border title
        ULCBoxPane outerPane = new ULCBoxPane(true);
        // The title is the upper-cased stage id, a space, then the translated label. getStageId
        // must not return null.
        outerPane.add(ULCBoxPane.BOX_EXPAND_TOP, ViewHelper.createTitledBorderPane(pane,
                getFormController().getStageId().toUpperCase() + " " + ViewHelper.getTranslation(RoadPropertyKeys.TRAN_ENTRY)));

        //Then add the button panel to the top right panel which gridbag-pushes it to the right side top.
        outerPane.add(ULCBoxPane.BOX_RIGHT_TOP, buttonPane);
        // This runs only after the check above has made sure a card pane is set.
        addEmptyPaneToTransactionDetailsPane();

        return outerPane;
    }

    @Override
    public void redrawTransactionDetailsPane(String inTranSubTypeKey) {
        super.redrawTransactionDetailsPane(inTranSubTypeKey);
    }
}
