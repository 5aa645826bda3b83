// Stand-in for the host platform's com.talbero.argo.business.reference.EntitySetUse: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class EntitySetUse {

    public static com.talbero.argo.business.reference.EntitySetUse findOrCreateEntitySetUse(java.lang.String a0, com.talbero.argo.business.reference.EntitySet a1, com.talbero.argo.business.atoms.ScopeEnum a2, java.lang.Object a3) { return null; }

    public com.talbero.argo.business.reference.EntitySet getEnstuEntitySet() { return null; }

    public static com.talbero.argo.business.reference.EntitySetUse lookupEntitySetUse(java.lang.String a0, com.talbero.framework.util.scope.ScopeCoordinates a1) { return null; }

    public void updateEnstuEntitySet(com.talbero.argo.business.reference.EntitySet a0) {}
}
