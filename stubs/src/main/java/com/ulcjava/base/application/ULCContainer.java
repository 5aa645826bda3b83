// Stand-in for the ULC toolkit's com.ulcjava.base.application.ULCContainer: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application;

import java.util.ArrayList;
import java.util.List;

public class ULCContainer extends ULCComponent {

    private final List<ULCComponent> _components = new ArrayList<ULCComponent>();
    private final List<Object> _constraints = new ArrayList<Object>();

    public void add(ULCComponent inComponent) {
        add(inComponent, null);
    }

    protected void add(ULCComponent inComponent, Object inConstraint) {
        if (inComponent == null) {
            return;
        }
        if (inComponent.getParent() != null) {
            inComponent.getParent().remove(inComponent);
        }
        _components.add(inComponent);
        _constraints.add(inConstraint);
        inComponent.setParent(this);
    }

    public void remove(ULCComponent inComponent) {
        int index = _components.indexOf(inComponent);
        if (index >= 0) {
            _components.remove(index);
            _constraints.remove(index);
            inComponent.setParent(null);
        }
    }

    public void removeAll() {
        for (ULCComponent component : _components) {
            component.setParent(null);
        }
        _components.clear();
        _constraints.clear();
    }

    public ULCComponent[] getComponents() { return _components.toArray(new ULCComponent[_components.size()]); }

    public int getComponentCount() { return _components.size(); }

    public ULCComponent getComponent(int inIndex) { return _components.get(inIndex); }

    /** The constraint the component was added with, or null. */
    public Object getConstraint(ULCComponent inComponent) {
        int index = _components.indexOf(inComponent);
        return index < 0 ? null : _constraints.get(index);
    }
}
