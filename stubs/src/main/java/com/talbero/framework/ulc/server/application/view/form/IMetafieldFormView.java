// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.form;

import com.talbero.framework.presentation.util.UserAction;
import com.ulcjava.base.application.ULCButton;

/** A form with its action buttons. */
public interface IMetafieldFormView {

    IMetafieldForm getForm();

    com.ulcjava.base.application.ULCComponent getComponent();

    void addButton(UserAction inAction, ULCButton inButton);

    /** Adds a button before the button of another action. */
    void addButton(UserAction inAction, ULCButton inButton, UserAction inBefore);

    ULCButton getButton(UserAction inAction);

    void removeAllButtons();

    void dispose();
}
