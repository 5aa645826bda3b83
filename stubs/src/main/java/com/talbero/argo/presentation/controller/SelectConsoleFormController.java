// Stand-in for the host platform's com.talbero.argo.presentation.controller.SelectConsoleFormController: a plain shell holding only the members the module calls.
package com.talbero.argo.presentation.controller;

/** The form on which the user picks the console to work at. */
public class SelectConsoleFormController extends com.talbero.framework.presentation.ui.FormController {

    /** @return the field holding the chosen console, none here */
    protected com.talbero.framework.metafields.MetafieldId getConsoleId() { return null; }
}
