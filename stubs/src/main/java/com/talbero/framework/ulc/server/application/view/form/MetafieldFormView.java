// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.form.MetafieldFormView: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.form;

import com.talbero.framework.presentation.util.UserAction;
import com.ulcjava.base.application.ULCBorderLayoutPane;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCButton;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The form above a row of buttons, one per action. */
public class MetafieldFormView implements IMetafieldFormView {

    private final IMetafieldForm _form;
    private final Map<UserAction, ULCButton> _buttons = new LinkedHashMap<UserAction, ULCButton>();
    private com.ulcjava.base.application.ULCComponent _messagePane;

    public MetafieldFormView(IMetafieldForm inForm) {
        _form = inForm;
    }

    public IMetafieldForm getForm() { return _form; }

    public void setMessagePane(com.ulcjava.base.application.ULCComponent inPane) { _messagePane = inPane; }

    public com.ulcjava.base.application.ULCComponent getComponent() {
        ULCBorderLayoutPane pane = new ULCBorderLayoutPane();
        if (_messagePane != null) {
            pane.add(_messagePane, ULCBorderLayoutPane.NORTH);
        }
        pane.add(_form.getComponent(), ULCBorderLayoutPane.CENTER);
        ULCBoxPane buttons = new ULCBoxPane(_buttons.size(), 1);
        for (ULCButton button : _buttons.values()) {
            buttons.add(button);
        }
        pane.add(buttons, ULCBorderLayoutPane.SOUTH);
        return pane;
    }

    public void addButton(UserAction inAction, ULCButton inButton) { _buttons.put(inAction, inButton); }

    public void addButton(UserAction inAction, ULCButton inButton, UserAction inBefore) {
        if (inBefore == null || !_buttons.containsKey(inBefore)) {
            addButton(inAction, inButton);
            return;
        }
        List<Map.Entry<UserAction, ULCButton>> entries = new ArrayList<Map.Entry<UserAction, ULCButton>>(_buttons.entrySet());
        _buttons.clear();
        for (Map.Entry<UserAction, ULCButton> entry : entries) {
            if (entry.getKey().equals(inBefore)) {
                _buttons.put(inAction, inButton);
            }
            _buttons.put(entry.getKey(), entry.getValue());
        }
    }

    public ULCButton getButton(UserAction inAction) { return _buttons.get(inAction); }

    public void removeAllButtons() { _buttons.clear(); }

    public void dispose() { _form.dispose(); }
}
