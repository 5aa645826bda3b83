// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.form.widget.LookupFormWidget: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.form.widget;

public class LookupFormWidget {

    public void setCaseSensitivity(java.lang.Object a0) {}

    public void setValue(java.lang.Long a0) {}
}
