// Stand-in for the host platform's com.talbero.argo.business.reference.EntitySet: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class EntitySet {

    public static com.talbero.argo.business.reference.EntitySet findOrCreateEntitySet(java.lang.String a0, com.talbero.argo.business.model.Operator a1) { return null; }
}
