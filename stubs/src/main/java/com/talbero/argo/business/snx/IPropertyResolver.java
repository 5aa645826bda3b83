// Stand-in for the host platform's com.talbero.argo.business.snx.IPropertyResolver: a plain shell holding only the members the module calls.
package com.talbero.argo.business.snx;

public interface IPropertyResolver {

    java.lang.Object resolve(java.lang.String a0, java.lang.String a1) throws com.talbero.framework.util.BizViolation;
}
