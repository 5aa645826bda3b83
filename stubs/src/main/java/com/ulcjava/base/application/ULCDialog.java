// Stand-in for the ULC toolkit's com.ulcjava.base.application.ULCDialog: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application;

public class ULCDialog extends ULCWindow {

    private boolean _modal;
    private boolean _resizable = true;
    private ULCWindow _owner;

    public ULCDialog() {
    }

    public ULCDialog(ULCWindow inOwner) {
        _owner = inOwner;
    }

    public ULCDialog(ULCWindow inOwner, String inTitle, boolean inModal) {
        _owner = inOwner;
        setTitle(inTitle);
        _modal = inModal;
    }

    public ULCWindow getOwner() { return _owner; }

    public boolean isModal() { return _modal; }

    public void setModal(boolean inModal) { _modal = inModal; }

    public boolean isResizable() { return _resizable; }

    public void setResizable(boolean inResizable) { _resizable = inResizable; }

    /**
     * Does nothing here; in ULC the dialog is placed over the given component.
     */
    public void setLocationRelativeTo(ULCComponent inComponent) {
    }

    /** Showing a dialog makes it the last shown (the one a screen's next click goes to while it stays visible). */
    public void setVisible(boolean inVisible) {
        super.setVisible(inVisible);
        if (inVisible) {
            _lastShown = this;
        }
    }

    /** @return the dialog last shown, or null */
    public static ULCDialog getLastShown() { return _lastShown; }

    private static ULCDialog _lastShown;
}
