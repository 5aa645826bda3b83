// Stand-in for the host platform's com.talbero.framework.presentation.lovs.factory.ParentDependentLovKey: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.lovs.factory;

/** A key whose list depends on a parent entity (and on further named parameters). */
public class ParentDependentLovKey extends com.talbero.framework.presentation.lovs.key.AbstractLovKey {

    public ParentDependentLovKey(java.lang.String a0, java.io.Serializable a1) {
        _key = a0;
        _parentGkey = a1;
    }

    public java.lang.String getKey() { return _key; }

    public java.util.Map<java.lang.Object, java.lang.Object> getParameterMap() { return _parameterMap; }

    public java.io.Serializable getParentGkey() { return _parentGkey; }

    private final java.lang.String _key;
    private final java.io.Serializable _parentGkey;
    private final java.util.Map<java.lang.Object, java.lang.Object> _parameterMap = new java.util.HashMap<java.lang.Object, java.lang.Object>();
}
