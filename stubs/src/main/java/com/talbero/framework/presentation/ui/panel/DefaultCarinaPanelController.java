// Stand-in for the host platform's com.talbero.framework.presentation.ui.panel.DefaultCarinaPanelController: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.panel;

/** Controls a panel of sub-panels, each shown by a variform command; draws nothing. */
public class DefaultCarinaPanelController {

    /** Takes the panel's variform and arguments; no components are drawn here. */
    public java.lang.Object createComponents(java.lang.String a0, java.util.Map<java.lang.String, java.lang.Object> a1) {
        _variformId = a0;
        if (a1 != null) {
            _arguments.putAll(a1);
        }
        return null;
    }

    public void dispose() {
        _subPanelCommands.clear();
    }

    public java.util.Map<java.lang.String, java.lang.Object> getArguments() { return _arguments; }

    /** @return the command of the sub-panel showing that variform, or null */
    public com.talbero.framework.presentation.command.VariformUiCommand getCommandBelongingToSubPanel(java.lang.String inVariformId) {
        return _subPanelCommands.get(inVariformId);
    }

    public java.lang.String getVariformId() { return _variformId; }

    /** Makes the command the sub-panel of its variform. */
    public void putSubPanelCommand(com.talbero.framework.presentation.command.VariformUiCommand inCommand) {
        _subPanelCommands.put(inCommand.getVariformId(), inCommand);
    }

    private final java.util.Map<java.lang.String, java.lang.Object> _arguments = new java.util.HashMap<java.lang.String, java.lang.Object>();
    private final java.util.Map<java.lang.String, com.talbero.framework.presentation.command.VariformUiCommand> _subPanelCommands =
            new java.util.LinkedHashMap<java.lang.String, com.talbero.framework.presentation.command.VariformUiCommand>();
    private java.lang.String _variformId;
}
