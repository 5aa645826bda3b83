// Stand-in for the ULC toolkit's com.ulcjava.base.application.ULCButton: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application;

import com.ulcjava.base.application.util.ULCIcon;

public class ULCButton extends ULCAbstractButton {

    public ULCButton() {
    }

    public ULCButton(String inText) {
        super(inText);
    }

    public ULCButton(String inText, ULCIcon inIcon) {
        super(inText);
        setIcon(inIcon);
    }

    public ULCButton(ULCIcon inIcon) {
        setIcon(inIcon);
    }
}
