// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.form.widget.CheckBoxFormWidget: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.form.widget;

public class CheckBoxFormWidget {

    public void fireEvent() {}

    public void setValue(boolean a0, boolean a1) {}
}
