// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.panel.AbstractLazyPanelController: written by hand from the module's calls; plain, in memory.
package com.talbero.framework.ulc.server.application.controller.panel;

import com.talbero.framework.ulc.server.application.view.panel.IPanel;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.ulcjava.base.application.ULCComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * Controls a panel made on first use: {@link #preparePanel()} sets {@code _panel}. Child panel controllers
 * (embedded tables) are disposed with it.
 */
public abstract class AbstractLazyPanelController implements IPanelController {

    protected IPanel _panel;
    private final List<IPanelController> _children = new ArrayList<IPanelController>();
    private boolean _initialized;

    /** Makes the panel, once. */
    public void initIfNeeded() {
        if (!_initialized) {
            _initialized = true;
            preparePanel();
        }
    }

    protected void preparePanel() {}

    public boolean isInitialized() { return _initialized; }

    public IPanel getPanel() {
        initIfNeeded();
        return _panel;
    }

    public ULCComponent getComponent() {
        IPanel panel = getPanel();
        return panel == null ? null : panel.getComponent();
    }

    public void addChild(IPanelController inChild) { _children.add(inChild); }

    public IPanelController[] getChildren() { return _children.toArray(new IPanelController[_children.size()]); }

    public UlcRequestContext getUlcRequestContext() { return UlcRequestContextFactory.currentUlcRequestContext(); }

    public void dispose() { internalDispose(); }

    /** Disposes of the children and forgets the panel. */
    protected void internalDispose() {
        for (IPanelController child : _children) {
            child.dispose();
        }
        _children.clear();
        _panel = null;
        _initialized = false;
    }
}
