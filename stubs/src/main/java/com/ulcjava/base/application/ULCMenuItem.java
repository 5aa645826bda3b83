// Stand-in for the ULC toolkit's com.ulcjava.base.application.ULCMenuItem: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application;

public class ULCMenuItem extends ULCAbstractButton {

    public ULCMenuItem() {
    }

    public ULCMenuItem(String inText) {
        super(inText);
    }
}
