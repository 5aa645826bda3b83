// Stand-in for the host platform's com.talbero.framework.presentation.lovs.list.BasicLov: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.lovs.list;

public class BasicLov extends com.talbero.framework.presentation.lovs.Lov {

    public void addLovEntry(com.talbero.framework.presentation.lovs.value.LocalizedLovValue a0) {}

    public void setCollection(java.util.ArrayList a0) {}

    public void setCollection(java.util.Collection<com.talbero.framework.presentation.lovs.LovValue> a0) {}

    public void setCollection(java.util.List a0) {}

    public void setStyle(java.lang.Object a0) {}
}
