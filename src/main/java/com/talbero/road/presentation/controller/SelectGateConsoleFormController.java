/*
 * Selects a console for a gate. After the base configuration, a gate id passed in the
 * "masterRefFieldValue" attribute keys the console id widget's list of values with a
 * GateConsoleLovKey for that gate. getConsoleId tells the base class which field holds the
 * console.
 */
package com.talbero.road.presentation.controller;

import com.talbero.argo.presentation.controller.SelectConsoleFormController;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.road.presentation.GateConsoleLovKey;
import com.talbero.road.web.RoadGuiMetafield;

public class SelectGateConsoleFormController extends SelectConsoleFormController {

    protected void configure() {
        super.configure();
        String gateId = (String) getAttribute("masterRefFieldValue");
        if (gateId != null) {
            // The widget is cast without a null check, so whenever a gate id is given the form
            // must contain CONSOLE_ID as a list-of-values widget.
            ICarinaWidget consoleId = getFormWidget(RoadGuiMetafield.CONSOLE_ID);
            GateConsoleLovKey lovKey = new GateConsoleLovKey(gateId);
            ((ICarinaLovWidget) consoleId).setLovKey(lovKey);
        }
    }

    protected MetafieldId getConsoleId() {
        return RoadGuiMetafield.CONSOLE_ID;
    }
}
