// Stand-in for the host platform's com.talbero.framework.ulc.server.extension.ULCDropDownButton: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.extension;

/** A button opening a drop-down menu of items. */
public class ULCDropDownButton extends com.ulcjava.base.application.ULCButton {

    private com.ulcjava.base.application.ULCMenu _dropDownMenu = new com.ulcjava.base.application.ULCMenu();

    public ULCDropDownButton() {
    }

    public ULCDropDownButton(String inText) {
        super(inText);
    }

    public com.ulcjava.base.application.ULCMenu getDropDownMenu() { return _dropDownMenu; }

    /** The menu opened; without one the button acts as a plain button. */
    public void setDropDownMenu(com.ulcjava.base.application.ULCMenu inMenu) { _dropDownMenu = inMenu; }
}
