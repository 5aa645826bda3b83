// Stand-in for the host platform's com.talbero.framework.presentation.command.ContextSwitchEnabledCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.command;

/**
 * Runs the wrapped command with this command's attributes (the "source" attribute as its source keys); when
 * "switchContextIdRequired" is true, in a child context of the "newUserContext" user, left again afterwards.
 */
public class ContextSwitchEnabledCommand extends com.talbero.framework.presentation.command.AbstractBaseCommand
        implements com.talbero.framework.presentation.ui.IDialogCallback<java.util.Map<java.lang.String, java.lang.Object>> {

    public ContextSwitchEnabledCommand(com.talbero.framework.presentation.command.AbstractBaseCommand a0, boolean a1) {
        _command = a0;
        _mergeAttributes = a1;
    }

    @Override
    @SuppressWarnings("unchecked")
    public java.lang.Object execute(java.util.Map<java.lang.String, java.lang.Object> inArguments) throws java.lang.Exception {
        setAttributes(inArguments);
        boolean switchContext = java.lang.Boolean.TRUE.equals(getAttribute("switchContextIdRequired"))
                && getAttribute("newUserContext") instanceof com.talbero.framework.portal.UserContext;
        if (switchContext) {
            com.talbero.framework.presentation.context.PresentationContextUtils.switchToChildContext(
                    (com.talbero.framework.portal.UserContext) getAttribute("newUserContext"));
        }
        try {
            if (_mergeAttributes) {
                _command.setAttributes(getAttributes());
            }
            if (getAttribute("source") instanceof java.util.List) {
                _command.setSource((java.util.List<java.io.Serializable>) getAttribute("source"));
            }
            return _command.execute(_command.getAttributes());
        } finally {
            if (switchContext) {
                com.talbero.framework.presentation.context.PresentationContextUtils.resetToOriginalContext();
            }
        }
    }

    public void mergeAttributes(java.util.Map<java.lang.String, java.lang.Object> a0) { setAttributes(a0); }

    /** The wrapped command's callback: the context was already left when the command returned. */
    public void process(java.util.Map<java.lang.String, java.lang.Object> inData) {}

    private final com.talbero.framework.presentation.command.AbstractBaseCommand _command;
    private final boolean _mergeAttributes;
}
