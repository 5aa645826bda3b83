// Stand-in for the host platform's com.talbero.framework.presentation.command.WidgetValuesCollectorCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.command;

/**
 * Opens a form whose values are collected and handed, as "formWidgetValues", to the "actionCommand" attribute's
 * dialog callback. Draws nothing: the form is not shown, so the callback gets the "formWidgetValues" attribute if set.
 */
public class WidgetValuesCollectorCommand extends com.talbero.framework.presentation.command.AbstractBaseCommand {

    public WidgetValuesCollectorCommand(java.lang.String a0) {
        _variformId = a0;
    }

    @Override
    @SuppressWarnings("unchecked")
    public java.lang.Object execute(java.util.Map<java.lang.String, java.lang.Object> inArguments) {
        setAttributes(inArguments);
        LAST_OPENED.set(this);
        java.lang.Object callback = getAttribute("actionCommand");
        java.lang.Object values = getAttribute("formWidgetValues");
        if (callback instanceof com.talbero.framework.presentation.ui.IDialogCallback && values != null) {
            java.util.Map<java.lang.String, java.lang.Object> data = new java.util.HashMap<java.lang.String, java.lang.Object>();
            data.put("formWidgetValues", values);
            ((com.talbero.framework.presentation.ui.IDialogCallback<java.util.Map<java.lang.String, java.lang.Object>>) callback).process(data);
        }
        return null;
    }

    public java.lang.String getVariformId() { return _variformId; }

    /** @return the last form opened by such a command on this thread, or null */
    public static WidgetValuesCollectorCommand getLastOpened() { return LAST_OPENED.get(); }

    private final java.lang.String _variformId;

    private static final ThreadLocal<WidgetValuesCollectorCommand> LAST_OPENED = new ThreadLocal<WidgetValuesCollectorCommand>();
}
