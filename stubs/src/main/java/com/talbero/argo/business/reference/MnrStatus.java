// Stand-in for the host platform's com.talbero.argo.business.reference.MnrStatus: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class MnrStatus {

    public static java.lang.Object findMnrStatus(java.lang.Object a0) { return null; }

    public java.lang.Object getMnrstatGkey() { return null; }

    public java.lang.String getMnrstatId() { return null; }

    public static com.talbero.argo.business.reference.MnrStatus findOrCreateMnrStatus(java.lang.String a0) { return null; }
}
