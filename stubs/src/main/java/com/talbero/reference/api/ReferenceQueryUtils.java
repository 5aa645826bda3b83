// Stand-in for the host platform's com.talbero.reference.api.ReferenceQueryUtils: a plain shell holding only the members the module calls.
package com.talbero.reference.api;

public class ReferenceQueryUtils {

    public static com.talbero.framework.portal.query.DomainQuery statesForCountry(java.lang.String a0, com.talbero.framework.metafields.MetafieldId[] a1) { return null; }
}
