// Stand-in for the host platform's com.ulcjava.base.application.ULCList: a plain shell holding only the members the module calls.
package com.ulcjava.base.application;

public class ULCList {

    public com.talbero.framework.ulc.server.application.model.form.IMetafieldFormModel getModel() { return null; }

    public int getSelectedIndex() { return 0; }

    public void setToolTipText(java.lang.String a0) {}
}
