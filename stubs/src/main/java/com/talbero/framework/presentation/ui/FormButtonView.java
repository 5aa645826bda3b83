// Stand-in for the host platform's button pane of a form view: holds the form's buttons by user action; draws nothing.
package com.talbero.framework.presentation.ui;

public class FormButtonView {

    public void addButton(com.talbero.framework.presentation.util.UserAction inAction, com.talbero.framework.presentation.ui.CarinaButton inButton) {
        _buttons.put(inAction, inButton);
    }

    /** Adds the button before the button of inBeforeAction (at the end when there is none). */
    public void addButton(com.talbero.framework.presentation.util.UserAction inAction, com.talbero.framework.presentation.ui.CarinaButton inButton,
                          com.talbero.framework.presentation.util.UserAction inBeforeAction) {
        if (!_buttons.containsKey(inBeforeAction)) {
            addButton(inAction, inButton);
            return;
        }
        java.util.Map<com.talbero.framework.presentation.util.UserAction, com.talbero.framework.presentation.ui.CarinaButton> buttons =
                new java.util.LinkedHashMap<com.talbero.framework.presentation.util.UserAction, com.talbero.framework.presentation.ui.CarinaButton>();
        for (java.util.Map.Entry<com.talbero.framework.presentation.util.UserAction, com.talbero.framework.presentation.ui.CarinaButton> entry : _buttons.entrySet()) {
            if (entry.getKey().equals(inBeforeAction)) {
                buttons.put(inAction, inButton);
            }
            buttons.put(entry.getKey(), entry.getValue());
        }
        _buttons.clear();
        _buttons.putAll(buttons);
    }

    public com.talbero.framework.presentation.ui.CarinaButton getButton(com.talbero.framework.presentation.util.UserAction inAction) {
        return _buttons.get(inAction);
    }

    public void removeButton(com.talbero.framework.presentation.util.UserAction inAction) {
        _buttons.remove(inAction);
    }

    private final java.util.Map<com.talbero.framework.presentation.util.UserAction, com.talbero.framework.presentation.ui.CarinaButton> _buttons =
            new java.util.LinkedHashMap<com.talbero.framework.presentation.util.UserAction, com.talbero.framework.presentation.ui.CarinaButton>();
}
