// Stand-in for the host platform's com.talbero.framework.ulc.server.application.ui.AbstractULCFormPanel: written by hand from the module's calls; plain, in memory.
package com.talbero.framework.ulc.server.application.ui;

import com.talbero.framework.presentation.util.UserAction;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCComponent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A form panel: its content (made by {@link #createContentComponent()} in {@link #initComponents()}) above a row of
 * buttons, put together by {@link #layoutComponents()}.
 */
public abstract class AbstractULCFormPanel {

    private ULCComponent _contentComponent;
    private final ULCBoxPane _buttonPane = new ULCBoxPane(false);
    private final Map<UserAction, ULCButton> _buttons = new LinkedHashMap<UserAction, ULCButton>();
    private ULCBoxPane _component;

    protected abstract ULCComponent createContentComponent();

    public void initComponents() {
        _contentComponent = createContentComponent();
    }

    public void layoutComponents() {
        _component = new ULCBoxPane(true);
        if (_contentComponent != null) {
            _component.add(ULCBoxPane.BOX_EXPAND_EXPAND, _contentComponent);
        }
        _component.add(ULCBoxPane.BOX_RIGHT_BOTTOM, _buttonPane);
    }

    /** Adds a button for the action, before the button of the other action when there is one. */
    public void addButton(UserAction inAction, ULCButton inButton, UserAction inBefore) {
        if (inBefore == null || !_buttons.containsKey(inBefore)) {
            _buttons.put(inAction, inButton);
        } else {
            Map<UserAction, ULCButton> buttons = new LinkedHashMap<UserAction, ULCButton>();
            for (Map.Entry<UserAction, ULCButton> entry : _buttons.entrySet()) {
                if (entry.getKey().equals(inBefore)) {
                    buttons.put(inAction, inButton);
                }
                buttons.put(entry.getKey(), entry.getValue());
            }
            _buttons.clear();
            _buttons.putAll(buttons);
        }
        _buttonPane.removeAll();
        for (ULCButton button : _buttons.values()) {
            _buttonPane.add(button);
        }
    }

    public ULCButton getButton(UserAction inAction) { return _buttons.get(inAction); }

    public List<ULCButton> getButtons() { return new ArrayList<ULCButton>(_buttons.values()); }

    public ULCComponent getContentComponent() { return _contentComponent; }

    /** The panel, once laid out. */

    /** The panel's component, laid out on first use. */
    public ULCBoxPane getComponent() {
        if (_component == null) {
            layoutComponents();
        }
        return _component;
    }
}
