// Stand-in for the host platform's com.talbero.argo.ulc.server.application.view.component.VariformBasedFormWidget: a plain shell holding only the members the module calls.
package com.talbero.argo.ulc.server.application.view.component;

public class VariformBasedFormWidget {

    public java.lang.Object getAttribute(java.lang.String a0) { return null; }

    public java.lang.Object getCallback() { return null; }

    public java.lang.Object getOpenButton() { return null; }

    public java.lang.Object getValue() { return null; }
}
