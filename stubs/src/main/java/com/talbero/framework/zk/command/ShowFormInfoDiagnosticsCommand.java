// Stand-in for the host platform's com.talbero.framework.zk.command.ShowFormInfoDiagnosticsCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.zk.command;

/** Shows a form's diagnostics text (getTextString) in a dialog window, which execute returns; the text of the last run is kept. */
public class ShowFormInfoDiagnosticsCommand extends com.talbero.framework.presentation.command.AbstractBaseCommand {

    @Override
    public java.lang.Object execute(java.util.Map<java.lang.String, java.lang.Object> inArguments) {
        setAttributes(inArguments);
        _lastText = getTextString(getAttributes());
        org.zkoss.zul.Window dialog = new org.zkoss.zul.Window("Info", "normal", true);
        org.zkoss.zul.Label text = new org.zkoss.zul.Label(_lastText);
        text.setPre(true);
        dialog.appendChild(text);
        return dialog;
    }

    /** @return the text of the last run, or null */
    public java.lang.String getLastText() { return _lastText; }

    protected java.lang.String getTextString(java.util.Map<java.lang.String, java.lang.Object> a0) { return null; }

    private java.lang.String _lastText;
}
