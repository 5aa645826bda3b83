// Stand-in for the host platform's com.talbero.argo.business.snx.IPropertyResolver: a plain shell holding only the members the module calls.
package com.talbero.argo.business.snx;

public class IPropertyResolver {

    public java.lang.Object resolve(java.lang.String a0, java.lang.String a1) { return null; }
}
