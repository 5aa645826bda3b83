// Stand-in for the host platform's com.talbero.framework.presentation.ui.BatchValueHolderFormController: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui;

public class BatchValueHolderFormController extends com.talbero.framework.presentation.ui.ValueHolderFormController {
}
