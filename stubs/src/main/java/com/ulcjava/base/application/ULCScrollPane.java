// Stand-in for the ULC toolkit's com.ulcjava.base.application.ULCScrollPane: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application;

public class ULCScrollPane extends ULCContainer {

    public ULCScrollPane() {
    }

    public ULCScrollPane(ULCComponent inView) {
        setViewPortView(inView);
    }

    /** The scrolled component. */
    public ULCComponent getViewPortView() {
        return getComponentCount() == 0 ? null : getComponent(0);
    }

    public void setViewPortView(ULCComponent inView) {
        removeAll();
        add(inView);
    }
}
