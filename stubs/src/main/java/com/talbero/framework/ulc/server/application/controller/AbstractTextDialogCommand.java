// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.AbstractTextDialogCommand: written by hand from the module's calls; plain, in memory.
package com.talbero.framework.ulc.server.application.controller;

/**
 * Shows a text in a dialog with the given title, which the user may save to a file of the given name. Draws
 * nothing: the text of the last dialog shown is kept.
 */
public abstract class AbstractTextDialogCommand implements com.talbero.framework.presentation.command.ICommand {

    private String _shownText;

    protected abstract com.talbero.framework.util.internationalization.PropertyKey getDialogTitle();

    protected abstract String getSavedFileName();

    protected abstract String getTextString();

    public void execute() {
        _shownText = getTextString();
        _lastShownText = _shownText;
    }

    /** The text shown by the last execute of any such dialog, or null. */
    public static String getLastShownText() { return _lastShownText; }

    private static String _lastShownText;
}
