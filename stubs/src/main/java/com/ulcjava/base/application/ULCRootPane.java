// Stand-in for the ULC toolkit's com.ulcjava.base.application.ULCRootPane: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application;

public class ULCRootPane extends ULCContainer {

    private ULCButton _defaultButton;
    private ULCComponent _focusOwner;

    /** The button Enter presses. */
    public ULCButton getDefaultButton() { return _defaultButton; }

    public void setDefaultButton(ULCButton inButton) { _defaultButton = inButton; }

    public ULCComponent getFocusOwner() { return _focusOwner; }

    void setFocusOwner(ULCComponent inComponent) { _focusOwner = inComponent; }
}
