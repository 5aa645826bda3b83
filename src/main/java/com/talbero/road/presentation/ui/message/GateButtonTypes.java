/*
 * Declares the shared ButtonType constants and the ButtonTypes sets that the gate error dialogs
 * offer. As interface fields they are public, static and final, and each is built once when the
 * interface is first initialized. Each set pairs a message key with an array of the shared
 * buttons.
 */
package com.talbero.road.presentation.ui.message;

import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;

/**
 * The buttons of the gate screens' error dialogs, and the button sets the dialogs offer. The
 * lower-case names are the same buttons under the names the ULC gate form uses.
 */
public interface GateButtonTypes {

    /** Saves the transaction or truck visit as trouble, with the errors. */
    ButtonType TROUBLE_BTN = new ButtonType("TROUBLE");

    /** Goes on, ignoring the overridable errors. */
    ButtonType OVERRIDE_BTN = new ButtonType("OVERRIDE");

    /** Moves the truck visit on to the next stage despite the errors. */
    ButtonType PROCEED_BTN = new ButtonType("PROCEED");

    /** Goes back to the form to fix the errors. */
    ButtonType FIX_BTN = new ButtonType("FIX");

    /** Closes the dialog and goes back to the form. */
    ButtonType CANCEL_BTN = new ButtonType("CANCEL");

    /**
     * The aliases refer to the same instances as the upper-case names, so a button taken from
     * either name compares equal, by identity too. They must stay below the constants they copy,
     * because an interface field cannot read one declared later.
     */
    ButtonType trbBtn = TROUBLE_BTN;
    ButtonType overrideBtn = OVERRIDE_BTN;
    ButtonType proceedBtn = PROCEED_BTN;

    /** Errors of a transaction: trouble or cancel. */
    ButtonTypes tranBtn = new ButtonTypes("gateTranMessage", new ButtonType[]{TROUBLE_BTN, CANCEL_BTN});

    /** Errors of a transaction when overriding is allowed: trouble, override or cancel. */
    ButtonTypes tranWithOverrideBtn = new ButtonTypes("gateTranOverrideMessage", new ButtonType[]{TROUBLE_BTN, OVERRIDE_BTN, CANCEL_BTN});

    /** Errors finishing a truck visit whose errors are already overridden: proceed or cancel. */
    ButtonTypes tvBtn = new ButtonTypes("gateTvMessage", new ButtonType[]{PROCEED_BTN, CANCEL_BTN});

    /** Errors finishing a truck visit: proceed, override or cancel. */
    ButtonTypes tvWithOverrideBtn = new ButtonTypes("gateTvOverrideMessage", new ButtonType[]{PROCEED_BTN, OVERRIDE_BTN, CANCEL_BTN});

    /** Errors of a truck visit at the trouble stage: fix or cancel. */
    ButtonTypes tvFixCancel = new ButtonTypes("gateTvFixMessage", new ButtonType[]{FIX_BTN, CANCEL_BTN});

    /** Errors confirming a truck's arrival when overriding is allowed: fix or override. */
    ButtonTypes tvFixAndOverrideBtn = new ButtonTypes("gateTvFixOverrideMessage", new ButtonType[]{FIX_BTN, OVERRIDE_BTN});
}
