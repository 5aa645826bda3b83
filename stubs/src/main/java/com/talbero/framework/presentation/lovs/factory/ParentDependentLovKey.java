// Stand-in for the host platform's com.talbero.framework.presentation.lovs.factory.ParentDependentLovKey: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.lovs.factory;

public class ParentDependentLovKey extends com.talbero.framework.presentation.lovs.key.LovKey {

    public ParentDependentLovKey(java.lang.Object a0, java.io.Serializable a1) {
        }

    public ParentDependentLovKey(java.lang.Object a0, java.lang.Object a1) {
        }

    public java.lang.Object getParameterMap() { return null; }

    public java.io.Serializable getParentGkey() { return null; }
}
