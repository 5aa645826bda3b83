// Stand-in for the host platform's com.talbero.framework.presentation.util.PresentationViewHelper: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.util;

public class PresentationViewHelper {

    public static com.talbero.framework.presentation.ui.CarinaButton createButton(com.talbero.framework.util.internationalization.PropertyKey a0, java.lang.Object a1) { return null; }

    public static com.talbero.framework.presentation.ui.CarinaButton createCancelButton() { return null; }

    public static com.ulcjava.base.application.ULCButton createHelpButton() { return null; }

    public static java.lang.Object createSaveButton() { return null; }
}
