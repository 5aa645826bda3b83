// Stand-in for the host platform's com.talbero.argo.variform.DynaForm: a plain shell holding only the members the module calls.
package com.talbero.argo.variform;

public class DynaForm extends com.talbero.framework.presentation.variforms.Form {

    public java.util.Set getDformFields() { return null; }

    public java.lang.Object getDformGkey() { return null; }

    public java.lang.String getDformId() { return null; }

    public com.talbero.framework.util.ValueHolder[] getDynaFieldVao() { return null; }

    public java.lang.String getId() { return null; }

    public boolean hasFields() { return false; }

    public void setDformDescription(java.lang.String a0) {}

    public void setDformId(java.lang.String a0) {}

    public void setDformPrimaryKeyField(java.lang.String a0) {}

    public void setDynaFieldVao(com.talbero.framework.util.ValueHolder[] a0) {}

    public void setDynaFieldVao(java.lang.Object a0) {}
}
