// Stand-in for the host platform's com.talbero.framework.presentation.util.PresentationViewHelper: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.util;

/** Makes the standard buttons of the forms. */
public class PresentationViewHelper {

    /** @return a button labelled with the key's translation (none for a null key), with that icon */
    public static com.talbero.framework.presentation.ui.CarinaButton createButton(com.talbero.framework.util.internationalization.PropertyKey a0, java.lang.Object a1) {
        com.talbero.framework.presentation.ui.CarinaButton button = new com.talbero.framework.presentation.ui.CarinaButton(
                a0 == null ? null : com.talbero.framework.presentation.FrameworkPresentationUtils.getTranslation(a0));
        if (a0 != null) {
            button.setName(a0.getKey());
        }
        button.setIconId(a1);
        return button;
    }

    public static com.talbero.framework.presentation.ui.CarinaButton createCancelButton() {
        return createButton(com.talbero.framework.FrameworkPropertyKeys.LABEL_ACTION_CANCEL,
                com.talbero.framework.presentation.view.FrameworkIcons.CANCEL_NEW_LNF_16x16_NORMAL);
    }

    public static com.talbero.framework.presentation.ui.CarinaButton createHelpButton() {
        return createButton(null, com.talbero.framework.presentation.view.FrameworkIcons.HELP_NEW_LNF_16x16_NORMAL);
    }

    public static com.talbero.framework.presentation.ui.CarinaButton createSaveButton() {
        return createButton(com.talbero.framework.FrameworkLabelPropertyKeys.LABEL_ACTION_OK,
                com.talbero.framework.presentation.view.FrameworkIcons.OK_NEW_LNF_16x16_NORMAL);
    }
}
