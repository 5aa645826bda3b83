// Stand-in for the host platform's com.talbero.framework.presentation.lovs.Lov: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.lovs;

public class Lov {

    public java.lang.String findValue(com.talbero.framework.presentation.context.RequestContext a0, java.lang.String a1) { return null; }

    public java.lang.String findValue(com.talbero.framework.ulc.server.context.UlcRequestContext a0, java.lang.String a1) { return null; }

    public java.util.Collection<com.talbero.framework.presentation.lovs.LovValue> getCollection(com.talbero.framework.presentation.context.RequestContext a0, java.lang.Object a1) { return null; }

    public java.util.Collection getCollection(com.talbero.framework.ulc.server.context.UlcRequestContext a0, java.lang.Object a1) { return null; }
}
