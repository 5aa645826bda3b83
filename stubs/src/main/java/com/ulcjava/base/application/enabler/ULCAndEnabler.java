// Stand-in for the ULC toolkit's com.ulcjava.base.application.enabler.ULCAndEnabler: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application.enabler;

import java.util.ArrayList;
import java.util.List;

public class ULCAndEnabler implements IEnabler {

    private final List<IEnabler> _enablers = new ArrayList<IEnabler>();

    public void add(IEnabler inEnabler) { _enablers.add(inEnabler); }

    public void remove(IEnabler inEnabler) { _enablers.remove(inEnabler); }

    /** Enabled when every enabler added is. */
    public boolean isEnabled() {
        for (IEnabler enabler : _enablers) {
            if (!enabler.isEnabled()) {
                return false;
            }
        }
        return true;
    }
}
