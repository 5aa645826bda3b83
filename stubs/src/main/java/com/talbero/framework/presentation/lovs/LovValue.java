// Stand-in for the host platform's com.talbero.framework.presentation.lovs.LovValue: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.lovs;

public class LovValue {

    public java.lang.String getLabel(com.talbero.framework.presentation.context.RequestContext a0) { return null; }

    public void getLabel(com.talbero.framework.ulc.server.context.UlcRequestContext a0) {}

    public java.lang.Object getSortString() { return null; }

    public java.lang.String getValue() { return null; }
}
