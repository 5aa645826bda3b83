// Stand-in for the ULC toolkit's com.ulcjava.base.application.enabler.IEnabler: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application.enabler;

public interface IEnabler {

    /** Whether the components that listen to this enabler are enabled. */
    boolean isEnabled();
}
