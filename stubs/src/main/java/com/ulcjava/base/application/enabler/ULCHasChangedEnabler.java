// Stand-in for the ULC toolkit's com.ulcjava.base.application.enabler.ULCHasChangedEnabler: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application.enabler;

public class ULCHasChangedEnabler implements IEnabler {

    private boolean _changed;

    /** Called by a source whose value changed. */
    public void setHasChanged(boolean inChanged) { _changed = inChanged; }

    public boolean hasChanged() { return _changed; }

    /** Enabled once a source has changed. */
    public boolean isEnabled() { return _changed; }
}
