// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.form;

public interface IMetafieldFormView {

    default void addButton(java.lang.Object a0, com.ulcjava.base.application.ULCButton a1) {}

    default void addButton(java.lang.Object a0, com.ulcjava.base.application.ULCButton a1, java.lang.Object a2) {}

    default void dispose() {}

    default com.ulcjava.base.application.ULCButton getButton(java.lang.Object a0) { return null; }

    default java.lang.Object getComponent() { return null; }

    default com.talbero.framework.ulc.server.application.view.form.IMetafieldForm getForm() { return null; }

    default void removeAllButtons() {}
}
