// Stand-in for the host platform's com.talbero.framework.presentation.ui.message.ButtonTypes: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.message;

/** The named set of buttons an option dialog offers. */
public class ButtonTypes implements java.io.Serializable {

    public ButtonTypes(java.lang.String a0, com.talbero.framework.presentation.ui.message.ButtonType[] a1) {
        _name = a0;
        _buttons = a1 == null ? new ButtonType[0] : a1.clone();
    }

    public static final ButtonTypes OK = new ButtonTypes("ok", new ButtonType[]{ButtonType.OK});

    public static final ButtonTypes YES_NO = new ButtonTypes("yesNo", new ButtonType[]{ButtonType.YES, ButtonType.NO});

    public com.talbero.framework.presentation.ui.message.ButtonType[] getButtons() { return _buttons.clone(); }

    public java.lang.String getName() { return _name; }

    private final java.lang.String _name;
    private final com.talbero.framework.presentation.ui.message.ButtonType[] _buttons;
}
