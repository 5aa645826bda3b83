// Stand-in for the ULC toolkit's com.ulcjava.base.application.ULCFiller: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application;

public class ULCFiller extends ULCComponent {

    public ULCFiller() {
    }

    public ULCFiller(int inWidth, int inHeight) {
        setPreferredSize(new com.ulcjava.base.application.util.Dimension(inWidth, inHeight));
    }
}
