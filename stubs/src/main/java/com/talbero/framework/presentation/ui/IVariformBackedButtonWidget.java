// Stand-in for the host platform's com.talbero.framework.presentation.ui.IVariformBackedButtonWidget: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui;

/** A widget shown as a button that opens a form (its wrapped form controller) on the widget's value. */
public interface IVariformBackedButtonWidget {

    /** @return the controller of the form the button opens, or null */
    default <T extends com.talbero.framework.presentation.ui.FormController> T getWrappedFormController() { return null; }
}
