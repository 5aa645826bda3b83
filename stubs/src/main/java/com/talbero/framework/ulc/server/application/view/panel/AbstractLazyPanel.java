// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.panel.AbstractLazyPanel: written by hand from the module's calls; plain, in memory.
package com.talbero.framework.ulc.server.application.view.panel;

import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.ulcjava.base.application.ULCComponent;

/** A panel whose component is made on first use: {@link #prepareComponent()} sets {@code _component}. */
public abstract class AbstractLazyPanel implements IPanel {

    protected ULCComponent _component;
    private boolean _initialized;

    /** Makes the component, once; the panel counts as initialized once it is made. */
    public void initIfNeeded() {
        if (!_initialized && !_preparing) {
            _preparing = true;
            try {
                prepareComponent();
                _initialized = true;
            } finally {
                _preparing = false;
            }
        }
    }

    private boolean _preparing;

    protected void prepareComponent() {}

    public boolean isInitialized() { return _initialized; }

    public ULCComponent getComponent() {
        initIfNeeded();
        return _component;
    }

    public UlcRequestContext getUlcRequestContext() { return UlcRequestContextFactory.currentUlcRequestContext(); }

    public void dispose() {
        _component = null;
        _initialized = false;
    }
}
