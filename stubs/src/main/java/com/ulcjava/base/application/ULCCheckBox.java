// Stand-in for the ULC toolkit's com.ulcjava.base.application.ULCCheckBox: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application;

public class ULCCheckBox extends ULCAbstractButton {

    public ULCCheckBox() {
    }

    public ULCCheckBox(String inText) {
        super(inText);
    }

    /** A click toggles the box, then the listeners hear of it. */
    public void doClick() {
        if (isEnabled()) {
            setSelected(!isSelected());
        }
        super.doClick();
    }
}
