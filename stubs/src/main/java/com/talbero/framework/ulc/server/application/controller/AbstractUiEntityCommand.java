// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.AbstractUiEntityCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller;

import com.talbero.framework.util.internationalization.PropertyKey;

/** A command offered to the user, with its label, icon and tool tip. */
public abstract class AbstractUiEntityCommand implements IUiEntityCommand, IParentWindowAware {

    private final PropertyKey _text;
    private final Object _icon;
    private final Object _toolTip;
    private final boolean _enabledWithoutSelection;
    private final boolean _enabledForMultipleSelection;
    private com.ulcjava.base.application.ULCWindow _parentWindow;

    public AbstractUiEntityCommand(PropertyKey inText, Object inIcon, Object inToolTip, boolean inEnabledWithoutSelection) {
        this(inText, inIcon, inToolTip, inEnabledWithoutSelection, false);
    }

    public AbstractUiEntityCommand(PropertyKey inText, Object inIcon, Object inToolTip, boolean inEnabledWithoutSelection, boolean inEnabledForMultipleSelection) {
        _text = inText;
        _icon = inIcon;
        _toolTip = inToolTip;
        _enabledWithoutSelection = inEnabledWithoutSelection;
        _enabledForMultipleSelection = inEnabledForMultipleSelection;
    }

    public PropertyKey getText() { return _text; }

    public boolean isEnabledWithoutSelection() { return _enabledWithoutSelection; }

    public boolean isEnabledForMultipleSelection() { return _enabledForMultipleSelection; }

    public com.ulcjava.base.application.ULCWindow getParentWindow() { return _parentWindow; }

    public void setParentWindow(com.ulcjava.base.application.ULCWindow inParentWindow) { _parentWindow = inParentWindow; }

    public com.talbero.framework.ulc.server.context.UlcRequestContext getUlcRequestContext() {
        return com.talbero.framework.ulc.server.context.UlcRequestContextFactory.currentUlcRequestContext();
    }
}
