// Stand-in for the host platform's com.talbero.framework.presentation.command.VariformUiCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.command;

/**
 * Opens the screen of a variform (form or table) for its source keys. Draws nothing: running it records the
 * source keys and the entity name, and notes the command as the last one opened; the screen it ran from (the
 * launcher's variform, ULC and ZK drivers, as the host's desktop) then opens the form it names.
 */
public class VariformUiCommand extends com.talbero.framework.presentation.command.AbstractBaseCommand {

    public VariformUiCommand(java.lang.String a0) {
        this(a0, false);
    }

    public VariformUiCommand(java.lang.String a0, boolean a1) {
        _variformId = a0;
        _dynamic = a1;
    }

    /** Builds the command's screen components: a ZK table's window when the "view" attribute is a ZK table; else none. */
    public java.lang.Object createComponents(java.lang.Object a0) {
        if (getAttribute("view") instanceof com.talbero.framework.zk.view.ZTable) {
            return com.talbero.framework.zk.view.ZTable.createTableWindow(this);
        }
        return null;
    }

    public void dispose() {}

    @Override
    public java.lang.Object execute(java.util.Map<java.lang.String, java.lang.Object> inArguments) {
        setAttributes(inArguments);
        LAST_OPENED.set(this);
        return null;
    }

    /** @return the last variform command run on this thread, or null */
    public static VariformUiCommand getLastOpened() { return LAST_OPENED.get(); }

    public java.lang.String getLabel() { return (java.lang.String) getAttribute(LABEL); }

    public java.lang.String getVariformId() { return _variformId; }

    public boolean isDynamic() { return _dynamic; }

    private final java.lang.String _variformId;
    private final boolean _dynamic;

    private static final ThreadLocal<VariformUiCommand> LAST_OPENED = new ThreadLocal<VariformUiCommand>();
}
