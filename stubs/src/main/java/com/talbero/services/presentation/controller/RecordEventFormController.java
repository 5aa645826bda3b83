// Stand-in for the host platform's com.talbero.services.presentation.controller.RecordEventFormController: a plain shell holding only the members the module calls.
package com.talbero.services.presentation.controller;

/** The form recording an event against the selected entities. */
public class RecordEventFormController extends com.talbero.framework.presentation.ui.FormController {
}
