// Stand-in for the host platform's com.talbero.argo.ulc.server.application.controller.form.ConsoleSelectionFormCommand: written by hand from the module's calls; plain, in memory.
package com.talbero.argo.ulc.server.application.controller.form;

import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.ulcjava.base.application.ULCWindow;

import java.io.Serializable;

/**
 * Lets the user choose the console to work at, then runs the on-submit command on the primary keys. Shows no form
 * here: the console is taken as chosen and the on-submit command runs at once.
 */
public class ConsoleSelectionFormCommand implements IEntityCommand, com.talbero.framework.ulc.server.application.controller.IParentWindowAware {

    private final com.talbero.framework.util.internationalization.PropertyKey _title;
    private final boolean _flag1;
    private final boolean _flag2;
    protected IEntityCommand _onSubmitCommand;
    protected Serializable[] _primaryKeys;
    private ULCWindow _parentWindow;

    /** The two flags only concern how the form is shown. */
    public ConsoleSelectionFormCommand(com.talbero.framework.util.internationalization.PropertyKey inTitle, IEntityCommand inOnSubmitCommand,
                                       Serializable[] inPrimaryKeys, boolean inFlag1, boolean inFlag2) {
        _title = inTitle;
        _onSubmitCommand = inOnSubmitCommand;
        _primaryKeys = inPrimaryKeys;
        _flag1 = inFlag1;
        _flag2 = inFlag2;
    }

    public com.talbero.framework.util.internationalization.PropertyKey getTitle() { return _title; }

    public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
        if (_onSubmitCommand != null) {
            _onSubmitCommand.execute(inEntityName, _primaryKeys);
        }
    }

    public ULCWindow getParentWindow() { return _parentWindow; }

    public void setParentWindow(ULCWindow inParentWindow) { _parentWindow = inParentWindow; }

    public com.talbero.framework.ulc.server.context.UlcRequestContext getUlcRequestContext() {
        return com.talbero.framework.ulc.server.context.UlcRequestContextFactory.currentUlcRequestContext();
    }
}
